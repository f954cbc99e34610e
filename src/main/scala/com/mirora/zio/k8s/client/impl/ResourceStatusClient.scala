/*
 * Read and replace the status subresource of one resource type at …/{name}/status over the shared
 * `ResourceClientBase` helpers. `replaceStatus` takes the name from the given object, writes the
 * new status into that object with `K8sObjectStatus.withStatus`, and PUTs the whole result.
 * `getStatus` decodes the answer as the full object.
 */
package com.mirora.zio.k8s.client.impl

import com.mirora.zio.k8s.client.model.{ K8sCluster, K8sObject, K8sObjectStatus, K8sResourceType }
import com.mirora.zio.k8s.client.{ K8sFailure, ResourceStatus }
import io.circe.{ Decoder, Encoder }
import sttp.capabilities.WebSockets
import sttp.capabilities.zio.ZioStreams
import sttp.client3.{ basicRequest, SttpBackend }
import zio.{ IO, Task }

/**
 * The status subresource of one resource type, over the API server's REST interface.
 */
final class ResourceStatusClient[StatusT, T: K8sObject: Encoder: Decoder](
    resourceType: K8sResourceType,
    cluster: K8sCluster,
    backend: SttpBackend[Task, ZioStreams with WebSockets]
)(implicit status: K8sObjectStatus[T, StatusT])
    extends ResourceClientBase(resourceType, cluster, backend)
    with ResourceStatus[StatusT, T] {

  override def replaceStatus(of: T, updatedStatus: StatusT, dryRun: Boolean): IO[K8sFailure, T] =
    // An object without metadata.name fails with `UndefinedField("metadata.name")` before any
    // request is sent.
    implicitly[K8sObject[T]].getName(of).flatMap { name =>
      send[T](withBody(basicRequest.put(uri(Some(name), Some("status"), dryRunParam(dryRun))), status.withStatus(updatedStatus)(of)))
    }

  override def getStatus(name: String): IO[K8sFailure, T] =
    send[T](basicRequest.get(uri(Some(name), Some("status"))))
}
