package com.mirora.zio.k8s.model.autoscaling.v2beta1

import com.mirora.zio.k8s.client.model._
import com.mirora.zio.k8s.client.{ K8sFailure, UndefinedField }
import io.circe.syntax._
import io.circe.{ Decoder, Encoder, Json }
import zio.{ Chunk, IO, ZIO }
import zio.prelude.data.Optional

/**
 * MetricStatus describes the last-read state of a single metric.
 *
 * @param containerResource container resource refers to a resource metric (such as those specified in requests and limits) known to Kubernetes describing a single container in each pod in the current scale target (e.g. CPU or memory). Such metrics are built in to Kubernetes, and have special scaling options on top of those available to normal per-pod metrics using the "pods" source.
 * @param external external refers to a global metric that is not associated with any Kubernetes object. It allows autoscaling based on information coming from components running outside of cluster (for example length of queue in cloud messaging service, or QPS from loadbalancer running outside of cluster).
 * @param object object refers to a metric describing a single kubernetes object (for example, hits-per-second on an Ingress object).
 * @param pods pods refers to a metric describing each pod in the current scale target (for example, transactions-processed-per-second).  The values will be averaged together before being compared to the target value.
 * @param resource resource refers to a resource metric (such as those specified in requests and limits) known to Kubernetes describing each pod in the current scale target (e.g. CPU or memory). Such metrics are built in to Kubernetes, and have special scaling options on top of those available to normal per-pod metrics using the "pods" source.
 * @param `type` type is the type of metric source.  It will be one of "Object", "Pods" or "Resource", each corresponds to a matching field in the object.
 */
case class MetricStatus(
  containerResource: Optional[ContainerResourceMetricStatus] = Optional.Absent,
  external: Optional[
    ExternalMetricStatus
  ] = Optional.Absent,
  `object`: Optional[ObjectMetricStatus] = Optional.Absent,
  pods: Optional[PodsMetricStatus] = Optional.Absent,
  resource: Optional[ResourceMetricStatus] = Optional.Absent,
  `type`: String
) {

  /**
   * An absent value becomes a typed UndefinedField failure naming the JSON key, not an exception.
   */
  def getContainerResource: IO[K8sFailure, ContainerResourceMetricStatus] =
    ZIO.fromEither(containerResource.toRight(UndefinedField("containerResource")))

  def getExternal: IO[K8sFailure, ExternalMetricStatus] =
    ZIO.fromEither(external.toRight(UndefinedField("external")))

  def getObject: IO[K8sFailure, ObjectMetricStatus] =
    ZIO.fromEither(`object`.toRight(UndefinedField("object")))

  def getPods: IO[K8sFailure, PodsMetricStatus] =
    ZIO.fromEither(pods.toRight(UndefinedField("pods")))

  def getResource: IO[K8sFailure, ResourceMetricStatus] =
    ZIO.fromEither(resource.toRight(UndefinedField("resource")))

  /**
   * This always succeeds because type is required.
   */
  def getType: IO[K8sFailure, String] =
    ZIO.succeed(`type`)
}

/**
 * Extending the field builder with an empty prefix lets MetricStatus.pods and the like start paths
 * at the root; nestedField is for when this object sits inside another.
 */
object MetricStatus extends MetricStatusFields(Chunk.empty) {

  implicit val MetricStatusEncoder: Encoder[MetricStatus] = (value: MetricStatus) =>
    Json.obj(
      "containerResource" := value.containerResource,
      "external" := value.external,
      "object" := value.`object`,
      "pods" := value.pods,
      "resource" := value.resource,
      "type" := value.`type`
    )

  /**
   * forProduct6 passes the keys to apply by position, so this list must follow the constructor's
   * parameter order. A missing "type" fails decoding, since it is a plain String.
   */
  implicit val MetricStatusDecoder: Decoder[MetricStatus] =
    Decoder.forProduct6(
      "containerResource",
      "external",
      "object",
      "pods",
      "resource",
      "type"
    )(MetricStatus.apply)

  def nestedField(prefix: Chunk[String]): MetricStatusFields =
    new MetricStatusFields(prefix)

}

/**
 * Each accessor appends its JSON key to the prefix, e.g. nestedField(Chunk("metrics")).pods gives
 * the prefix Chunk("metrics", "pods").
 */
class MetricStatusFields(_prefix: Chunk[String]) {
  def containerResource: ContainerResourceMetricStatusFields =
    ContainerResourceMetricStatus.nestedField(_prefix :+ "containerResource")
  def external: ExternalMetricStatusFields = ExternalMetricStatus.nestedField(_prefix :+ "external")
  def `object`: ObjectMetricStatusFields = ObjectMetricStatus.nestedField(_prefix :+ "object")
  def pods: PodsMetricStatusFields = PodsMetricStatus.nestedField(_prefix :+ "pods")
  def resource: ResourceMetricStatusFields = ResourceMetricStatus.nestedField(_prefix :+ "resource")
  /**
   * type is a leaf value, so it ends the path with field instead of descending further.
   */
  def `type`: Field = field(_prefix :+ "type")
}
