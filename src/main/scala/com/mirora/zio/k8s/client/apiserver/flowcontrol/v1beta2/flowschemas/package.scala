/*
 * Provides a ZIO service and environment accessors for cluster-scoped FlowSchema resources of the
 * flowcontrol v1beta2 API. The Service trait combines the cluster resource, delete, delete-all and
 * status capabilities, and Live fills it with one resource client plus one status client. The live
 * layer builds both clients from the sttp backend and K8sCluster in the environment, test builds
 * them from the test client types, and any passes an already provided service through. Each
 * top-level function looks up FlowSchemas in the environment and forwards its arguments unchanged,
 * so one of these layers must be provided before the returned effect or stream runs.
 */
package com.mirora.zio.k8s.client.apiserver.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.impl.{ResourceClient, ResourceStatusClient}
import com.mirora.zio.k8s.client.model.{FieldSelector, K8sCluster, LabelSelector, ListResourceVersion, PropagationPolicy, ResourceMetadata, TypedWatchEvent}
import com.mirora.zio.k8s.client.test.{TestResourceClient, TestResourceStatusClient}
import com.mirora.zio.k8s.client.{
  ClusterResource,
  ClusterResourceDelete,
  ClusterResourceDeleteAll,
  ClusterResourceStatus,
  K8sFailure,
  Resource,
  ResourceDelete,
  ResourceDeleteAll,
  ResourceStatus
}
import com.mirora.zio.k8s.model.flowcontrol.v1beta2.{FlowSchema, FlowSchemaStatus}
import com.mirora.zio.k8s.model.pkg.apis.meta.v1.{DeleteOptions, Status}
import sttp.capabilities.WebSockets
import sttp.capabilities.zio.ZioStreams
import sttp.client3.SttpBackend
import zio.stream.ZStream
import zio.{Duration, Task, ZEnvironment, ZIO, ZLayer}

package object flowschemas {
  type FlowSchemas = FlowSchemas.Service

  object FlowSchemas {
    /**
     * The same four capabilities as Service, as a plain intersection type, so code can ask for
     * them without depending on this module's trait.
     */
    type Generic = ClusterResource[FlowSchema]
      with ClusterResourceDelete[FlowSchema, Status]
      with ClusterResourceDeleteAll[FlowSchema]
      with ClusterResourceStatus[FlowSchemaStatus, FlowSchema]

    trait Service
        extends ClusterResource[FlowSchema]
        with ClusterResourceDelete[FlowSchema, Status]
        with ClusterResourceDeleteAll[FlowSchema]
        with ClusterResourceStatus[FlowSchemaStatus, FlowSchema] {
      /**
       * Each ZEnvironment entry is keyed by its own type, so the same instance is added four
       * times, once per capability, and code that needs only one of them can still find it.
       */
      val asGeneric: ZEnvironment[Generic] =
        ZEnvironment[ClusterResource[FlowSchema]](this) ++
          ZEnvironment[ClusterResourceDelete[FlowSchema, Status]](this) ++
          ZEnvironment[ClusterResourceDeleteAll[FlowSchema]](this) ++
          ZEnvironment[ClusterResourceStatus[FlowSchemaStatus, FlowSchema]](this)
    }

    /**
     * One client value serves three of the overrides because its type is the intersection of
     * Resource, ResourceDelete and ResourceDeleteAll; status operations go to the separate
     * statusClient.
     */
    final class Live(
        client: Resource[FlowSchema]
          with ResourceDelete[FlowSchema, Status]
          with ResourceDeleteAll[FlowSchema],
        statusClient: ResourceStatus[FlowSchemaStatus, FlowSchema])
        extends Service {
      override val asGenericResource: Resource[FlowSchema] = client

      override val asGenericResourceDelete: ResourceDelete[FlowSchema, Status] = client

      override val asGenericResourceDeleteAll: ResourceDeleteAll[FlowSchema] = client

      override val asGenericResourceStatus: ResourceStatus[FlowSchemaStatus, FlowSchema] =
        statusClient
    }

    /**
     * The layer's error type is Nothing: it only reads two services and constructs clients, with
     * no step that can fail.
     */
    val live: ZLayer[SttpBackend[Task, ZioStreams with WebSockets] with K8sCluster, Nothing, FlowSchemas] =
      ZLayer.fromZIO {
        for {
          backend <- ZIO.service[SttpBackend[Task, ZioStreams with WebSockets]]
          cluster <- ZIO.service[K8sCluster]
        } yield {
          // Both clients are built from this one resourceType, cluster and backend, so status
          // calls and regular calls address the same resource type.
          val resourceType = implicitly[ResourceMetadata[FlowSchema]].resourceType
          new Live(
            new ResourceClient[FlowSchema, Status](resourceType, cluster, backend),
            new ResourceStatusClient[FlowSchemaStatus, FlowSchema](resourceType, cluster, backend)
          )
        }
      }

    /**
      * Layer that passes through an already provided FlowSchemas service.
      */
    val any: ZLayer[FlowSchemas, Nothing, FlowSchemas] =
      ZLayer.environment[FlowSchemas]

    /**
      * Test implementation of the module, without dependencies.
      */
    val test: ZLayer[Any, Nothing, FlowSchemas] = ZLayer.fromZIO {
      for {
        // The test client is made with a function that yields a default Status, which fixes the
        // Status type the delete operations return.
        client <- TestResourceClient.make[FlowSchema, Status](() => Status())
        // The status client wraps the client made on the line above, so both halves of Live are
        // backed by that one test client instance.
        statusClient = new TestResourceStatusClient(client)
      } yield new Live(client, statusClient)
    }
  }

  /**
   * Defaults to chunks of 10 items, no field or label selector and the most recent resource
   * version; the result is a stream that needs FlowSchemas in its environment.
   */
  def getAll(
      chunkSize: Int = 10,
      fieldSelector: Option[FieldSelector] = None,
      labelSelector: Option[LabelSelector] = None,
      resourceVersion: ListResourceVersion = ListResourceVersion.MostRecent
  ): ZStream[FlowSchemas, K8sFailure, FlowSchema] =
    ZStream.environmentWithStream[FlowSchemas](
      _.get.getAll(chunkSize, fieldSelector, labelSelector, resourceVersion)
    )

  /**
   * Unlike watchForever, resourceVersion has no default here and must be passed, even if only as
   * None.
   */
  def watch(
      resourceVersion: Option[String],
      fieldSelector: Option[FieldSelector] = None,
      labelSelector: Option[LabelSelector] = None
  ): ZStream[FlowSchemas, K8sFailure, TypedWatchEvent[FlowSchema]] =
    ZStream.environmentWithStream[FlowSchemas](_.get.watch(resourceVersion, fieldSelector, labelSelector))

  def watchForever(
      resourceVersion: Option[String] = None,
      fieldSelector: Option[FieldSelector] = None,
      labelSelector: Option[LabelSelector] = None
  ): ZStream[FlowSchemas, K8sFailure, TypedWatchEvent[FlowSchema]] =
    ZStream.environmentWithStream[FlowSchemas](_.get.watchForever(resourceVersion, fieldSelector, labelSelector))

  def get(
      name: String
  ): ZIO[FlowSchemas, K8sFailure, FlowSchema] =
    ZIO.environmentWithZIO[FlowSchemas](
      _.get.get(name)
    )

  def create(
      newResource: FlowSchema,
      dryRun: Boolean = false
  ): ZIO[FlowSchemas, K8sFailure, FlowSchema] =
    ZIO.environmentWithZIO[FlowSchemas](_.get.create(newResource, dryRun))

  def replace(
      name: String,
      updatedResource: FlowSchema,
      dryRun: Boolean = false
  ): ZIO[FlowSchemas, K8sFailure, FlowSchema] =
    ZIO.environmentWithZIO[FlowSchemas](
      _.get.replace(name, updatedResource, dryRun)
    )

  /**
   * deleteOptions is required, while dryRun defaults to false and grace period and propagation
   * policy are left unset unless given.
   */
  def delete(
      name: String,
      deleteOptions: DeleteOptions,
      dryRun: Boolean = false,
      gracePeriod: Option[Duration] = None,
      propagationPolicy: Option[PropagationPolicy] = None
  ): ZIO[FlowSchemas, K8sFailure, Status] =
    ZIO.environmentWithZIO[FlowSchemas](
      _.get.delete(
        name,
        deleteOptions,
        dryRun,
        gracePeriod,
        propagationPolicy
      )
    )

  /**
   * Same defaults as delete, plus optional field and label selectors that are passed on to narrow
   * which FlowSchemas are removed.
   */
  def deleteAll(
      deleteOptions: DeleteOptions,
      dryRun: Boolean = false,
      gracePeriod: Option[Duration] = None,
      propagationPolicy: Option[PropagationPolicy] = None,
      fieldSelector: Option[FieldSelector] = None,
      labelSelector: Option[LabelSelector] = None
  ): ZIO[FlowSchemas, K8sFailure, Status] =
    ZIO.environmentWithZIO[FlowSchemas](
      _.get.deleteAll(
        deleteOptions,
        dryRun,
        gracePeriod,
        propagationPolicy,
        fieldSelector,
        labelSelector
      )
    )

  /**
   * Takes the whole FlowSchema together with the new status value, not just a name, and passes
   * both to the service unchanged.
   */
  def replaceStatus(
      of: FlowSchema,
      updatedStatus: FlowSchemaStatus,
      dryRun: Boolean = false
  ): ZIO[FlowSchemas, K8sFailure, FlowSchema] =
    ZIO.environmentWithZIO[FlowSchemas](_.get.replaceStatus(of, updatedStatus, dryRun))

  def getStatus(
      name: String
  ): ZIO[FlowSchemas, K8sFailure, FlowSchema] =
    ZIO.environmentWithZIO[FlowSchemas](_.get.getStatus(name))
}
