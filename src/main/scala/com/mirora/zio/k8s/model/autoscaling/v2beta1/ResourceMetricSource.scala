package com.mirora.zio.k8s.model.autoscaling.v2beta1

import com.mirora.zio.k8s.client.model._
import com.mirora.zio.k8s.client.{ K8sFailure, UndefinedField }
import com.mirora.zio.k8s.model.pkg.api.resource.Quantity
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._
import zio.{Chunk, IO, ZIO}
import zio.prelude.data.Optional
import zio.prelude.data.Optional._

/**
 * ResourceMetricSource indicates how to scale on a resource metric known to Kubernetes, as specified in requests and limits, describing each pod in the current scale target (e.g. CPU or memory).  The values will be averaged together before being compared to the target.  Such metrics are built in to Kubernetes, and have special scaling options on top of those available to normal per-pod metrics using the "pods" source.  Only one "target" type should be set.
 *
 * @param name
 *   name is the name of the resource in question.
 * @param targetAverageUtilization
 *   targetAverageUtilization is the target value of the average of the resource metric across all relevant pods, represented as a percentage of the requested value of the resource for the pods. Currently only valid for Resource metric source type
 * @param targetAverageValue
 *   targetAverageValue is the target value of the average of the resource metric across all relevant pods, as a raw value (instead of as a percentage of the request), similar to the "pods" metric source type. It is mutually exclusive with targetAverageUtilization.
 */
case class ResourceMetricSource(
  name: String,
  targetAverageUtilization: Optional[Int] = Optional.Absent,
  targetAverageValue: Optional[Quantity] = Optional.Absent
) {

  /**
   * name is required, so this never fails.
   */
  def getName: IO[K8sFailure, String] =
    ZIO.succeed(name)

  def getTargetAverageUtilization: IO[K8sFailure, Int] =
    // An Absent value fails with UndefinedField naming the JSON key rather than yielding a
    // default.
    ZIO.fromEither(targetAverageUtilization.toRight(UndefinedField("targetAverageUtilization")))

  def getTargetAverageValue: IO[K8sFailure, Quantity] =
    ZIO.fromEither(targetAverageValue.toRight(UndefinedField("targetAverageValue")))

}

/**
 * The companion doubles as the root field selector with an empty prefix; nestedField gives the
 * same selectors under a parent path.
 */
object ResourceMetricSource extends ResourceMetricSourceFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): ResourceMetricSourceFields =
    new ResourceMetricSourceFields(prefix)

  implicit val ResourceMetricSourceEncoder: Encoder[ResourceMetricSource] =
    (value: ResourceMetricSource) =>
      // All three keys are always written, whatever the Optional encoder makes of Absent.
      Json.obj(
        ("name", value.name.asJson),
        ("targetAverageUtilization", value.targetAverageUtilization.asJson),
        ("targetAverageValue", value.targetAverageValue.asJson)
      )

  implicit val ResourceMetricSourceDecoder: Decoder[ResourceMetricSource] =
    // Keys are matched by position to apply's parameters, so this order must stay the same as the
    // constructor's.
    Decoder.forProduct3(
      "name",
      "targetAverageUtilization",
      "targetAverageValue"
    )(ResourceMetricSource.apply)
}
