/*
 * Declare the generic operations that the live clients (`ResourceClient`, `ResourceStatusClient`)
 * and the in-memory ones (`TestResourceClient`, `TestResourceStatusClient`) implement, and that
 * the cluster traits forward to. Every effect fails with a `K8sFailure`, and every listing or
 * watch is a `ZStream`, so callers handle the HTTP and in-memory versions alike.
 */
package com.mirora.zio.k8s.client

import com.mirora.zio.k8s.client.model.{ FieldSelector, LabelSelector, ListResourceVersion, PropagationPolicy, TypedWatchEvent }
import com.mirora.zio.k8s.model.pkg.apis.meta.v1.{ DeleteOptions, Status }
import zio.stream.ZStream
import zio.{ Duration, IO }

/**
 * Reading, watching, creating and replacing the objects of one resource type.
 */
trait Resource[T] {
  /**
   * In `ResourceClient`, `chunkSize` is the page limit sent to the server. In
   * `TestResourceClient`, it only sets the stream's chunk size.
   */
  def getAll(
      chunkSize: Int,
      fieldSelector: Option[FieldSelector],
      labelSelector: Option[LabelSelector],
      resourceVersion: ListResourceVersion
  ): ZStream[Any, K8sFailure, T]

  def watch(
      resourceVersion: Option[String],
      fieldSelector: Option[FieldSelector],
      labelSelector: Option[LabelSelector]
  ): ZStream[Any, K8sFailure, TypedWatchEvent[T]]

  /**
   * Meant to keep going past the end of a single watch. `watch` may end whenever the server closes
   * it.
   */
  def watchForever(
      resourceVersion: Option[String],
      fieldSelector: Option[FieldSelector],
      labelSelector: Option[LabelSelector]
  ): ZStream[Any, K8sFailure, TypedWatchEvent[T]]

  def get(name: String): IO[K8sFailure, T]

  /**
   * With `dryRun` true, the live client sends dryRun=All. The test client answers without storing
   * anything or publishing an event.
   */
  def create(newResource: T, dryRun: Boolean): IO[K8sFailure, T]

  def replace(name: String, updatedResource: T, dryRun: Boolean): IO[K8sFailure, T]
}

trait ResourceDelete[T, DeleteResult] {
  def delete(
      name: String,
      deleteOptions: DeleteOptions,
      dryRun: Boolean,
      gracePeriod: Option[Duration],
      propagationPolicy: Option[PropagationPolicy]
  ): IO[K8sFailure, DeleteResult]
}

trait ResourceDeleteAll[T] {
  def deleteAll(
      deleteOptions: DeleteOptions,
      dryRun: Boolean,
      gracePeriod: Option[Duration],
      propagationPolicy: Option[PropagationPolicy],
      fieldSelector: Option[FieldSelector],
      labelSelector: Option[LabelSelector]
  ): IO[K8sFailure, Status]
}

/**
 * The status subresource. `getStatus` returns the whole object, not `StatusT` alone.
 */
trait ResourceStatus[StatusT, T] {
  def replaceStatus(of: T, updatedStatus: StatusT, dryRun: Boolean): IO[K8sFailure, T]

  def getStatus(name: String): IO[K8sFailure, T]
}
