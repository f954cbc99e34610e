/*
 * Defines the resource metric status record with a circe JSON encoder and decoder, plus field-path
 * accessors. The companion extends the fields class with an empty prefix for top-level paths,
 * while nestedField gives accessors rooted under a parent path.
 */
package com.mirora.zio.k8s.model.autoscaling.v2beta1

import com.mirora.zio.k8s.client.model._
import zio.Chunk
import com.mirora.zio.k8s.model.pkg.api.resource.Quantity
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._
import zio.prelude.data.Optional

/**
 * ResourceMetricStatus indicates the current value of a resource metric known to Kubernetes, describing each pod in the current scale target.
 */
case class ResourceMetricStatus(
  currentAverageUtilization: Optional[Int] = Optional.Absent,
  currentAverageValue: Quantity,
  name: String
)

object ResourceMetricStatus extends ResourceMetricStatusFields(Chunk.empty) {
  /**
   * Used when this type sits inside another: with prefix Chunk("resource"), name resolves to the
   * path resource, name.
   */
  def nestedField(prefix: Chunk[String]): ResourceMetricStatusFields = new ResourceMetricStatusFields(prefix)

  implicit val ResourceMetricStatusEncoder: Encoder[ResourceMetricStatus] = (value: ResourceMetricStatus) =>
    Json.obj(
      "currentAverageUtilization" := value.currentAverageUtilization,
      "currentAverageValue" := value.currentAverageValue,
      "name" := value.name
    )

  implicit val ResourceMetricStatusDecoder: Decoder[ResourceMetricStatus] =
    // Keys must follow constructor parameter order, because forProduct3 passes decoded values to
    // apply by position.
    Decoder.forProduct3("currentAverageUtilization", "currentAverageValue", "name")(ResourceMetricStatus.apply)
}

class ResourceMetricStatusFields(_prefix: Chunk[String]) {
  def currentAverageUtilization: Field = field(_prefix :+ "currentAverageUtilization")
  def currentAverageValue: Field       = field(_prefix :+ "currentAverageValue")
  def name: Field                      = field(_prefix :+ "name")
}
