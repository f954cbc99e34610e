/*
 * Give a cluster-wide resource type its operations by forwarding each call unchanged to a generic
 * implementation that the concrete type supplies. Reading and writing, single delete, collection
 * delete and the status subresource are four separate traits, so a type mixes in only those it
 * supports. None of the methods adds logic or checks arguments, so behaviour, such as how
 * `watchForever` restarts, is entirely that of the supplied value, for example a `ResourceClient`
 * or a `TestResourceClient`.
 */
package com.mirora.zio.k8s.client

import com.mirora.zio.k8s.client.model.{ FieldSelector, LabelSelector, ListResourceVersion, PropagationPolicy, TypedWatchEvent }
import com.mirora.zio.k8s.model.pkg.apis.meta.v1.{ DeleteOptions, Status }
import zio.stream.ZStream
import zio.{ Duration, IO }

/**
 * The operations on a cluster-wide resource, each carried out by the generic client it holds.
 */
trait ClusterResource[T] {
  /**
   * Every method of this trait delegates to this value. It must be initialized before any method
   * is called.
   */
  val asGenericResource: Resource[T]

  def getAll(
      chunkSize: Int,
      fieldSelector: Option[FieldSelector],
      labelSelector: Option[LabelSelector],
      resourceVersion: ListResourceVersion
  ): ZStream[Any, K8sFailure, T] =
    asGenericResource.getAll(chunkSize, fieldSelector, labelSelector, resourceVersion)

  def watch(
      resourceVersion: Option[String],
      fieldSelector: Option[FieldSelector],
      labelSelector: Option[LabelSelector]
  ): ZStream[Any, K8sFailure, TypedWatchEvent[T]] =
    asGenericResource.watch(resourceVersion, fieldSelector, labelSelector)

  /**
   * With `ResourceClient`, this restarts the watch from the last resourceVersion seen. With
   * `TestResourceClient`, it is the same as `watch`.
   */
  def watchForever(
      resourceVersion: Option[String],
      fieldSelector: Option[FieldSelector],
      labelSelector: Option[LabelSelector]
  ): ZStream[Any, K8sFailure, TypedWatchEvent[T]] =
    asGenericResource.watchForever(resourceVersion, fieldSelector, labelSelector)

  def get(name: String): IO[K8sFailure, T] = asGenericResource.get(name)

  def create(newResource: T, dryRun: Boolean): IO[K8sFailure, T] =
    asGenericResource.create(newResource, dryRun)

  def replace(name: String, updatedResource: T, dryRun: Boolean): IO[K8sFailure, T] =
    asGenericResource.replace(name, updatedResource, dryRun)
}

trait ClusterResourceDelete[T, DeleteResult] {
  /**
   * The target of `delete`. `DeleteResult` is whatever type the implementation decodes or builds
   * for a single delete.
   */
  val asGenericResourceDelete: ResourceDelete[T, DeleteResult]

  def delete(
      name: String,
      deleteOptions: DeleteOptions,
      dryRun: Boolean,
      gracePeriod: Option[Duration],
      propagationPolicy: Option[PropagationPolicy]
  ): IO[K8sFailure, DeleteResult] =
    asGenericResourceDelete.delete(name, deleteOptions, dryRun, gracePeriod, propagationPolicy)
}

trait ClusterResourceDeleteAll[T] {
  /**
   * The target of `deleteAll`, which answers with a Status rather than the deleted objects.
   */
  val asGenericResourceDeleteAll: ResourceDeleteAll[T]

  def deleteAll(
      deleteOptions: DeleteOptions,
      dryRun: Boolean,
      gracePeriod: Option[Duration],
      propagationPolicy: Option[PropagationPolicy],
      fieldSelector: Option[FieldSelector],
      labelSelector: Option[LabelSelector]
  ): IO[K8sFailure, Status] =
    asGenericResourceDeleteAll.deleteAll(
      deleteOptions,
      dryRun,
      gracePeriod,
      propagationPolicy,
      fieldSelector,
      labelSelector
    )
}

trait ClusterResourceStatus[StatusT, T] {
  /**
   * The target of both status operations.
   */
  val asGenericResourceStatus: ResourceStatus[StatusT, T]

  /**
   * The shown implementations take the object's name from `of`'s metadata and fail with
   * `UndefinedField` when it has none.
   */
  def replaceStatus(of: T, updatedStatus: StatusT, dryRun: Boolean): IO[K8sFailure, T] =
    asGenericResourceStatus.replaceStatus(of, updatedStatus, dryRun)

  def getStatus(name: String): IO[K8sFailure, T] = asGenericResourceStatus.getStatus(name)
}
