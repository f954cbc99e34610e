/*
 * Model the autoscaling v2beta1 `ExternalMetricStatus` with circe codecs and a field-path builder
 * for selectors. The companion is the builder rooted at an empty path, and `nestedField` roots one
 * at a parent's path so an enclosing type can refer to these fields. Optional values use the
 * package's `Optional` codecs.
 */
package com.mirora.zio.k8s.model.autoscaling.v2beta1

import com.mirora.zio.k8s.client.model._
import com.mirora.zio.k8s.model.pkg.api.resource.Quantity
import com.mirora.zio.k8s.model.pkg.apis.meta.v1.{ LabelSelector, LabelSelectorFields }
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._
import zio.Chunk
import zio.prelude.data.Optional

/**
 * ExternalMetricStatus indicates the current value of a global metric not associated with any Kubernetes object.
 */
case class ExternalMetricStatus(
  currentAverageValue: Optional[Quantity] = Optional.Absent,
  currentValue: Quantity,
  metricName: String,
  metricSelector: Optional[LabelSelector] = Optional.Absent
)

/**
 * Rooted at Chunk.empty, so `ExternalMetricStatus.metricName` yields the path Chunk("metricName").
 */
object ExternalMetricStatus extends ExternalMetricStatusFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): ExternalMetricStatusFields = new ExternalMetricStatusFields(prefix)

  /**
   * All four keys are always written, with Absent ones as null.
   */
  implicit val ExternalMetricStatusEncoder: Encoder[ExternalMetricStatus] = (value: ExternalMetricStatus) =>
    Json.obj(
      "currentAverageValue" := value.currentAverageValue,
      "currentValue" := value.currentValue,
      "metricName" := value.metricName,
      "metricSelector" := value.metricSelector
    )

  implicit val ExternalMetricStatusDecoder: Decoder[ExternalMetricStatus] =
    // Keys are read in constructor order. A missing or null optional key reads as Absent, while
    // `currentValue` and `metricName` must be present.
    Decoder.forProduct4("currentAverageValue", "currentValue", "metricName", "metricSelector")(ExternalMetricStatus.apply)
}

class ExternalMetricStatusFields(_prefix: Chunk[String]) {
  def currentAverageValue: Field = field(_prefix :+ "currentAverageValue")
  def currentValue: Field = field(_prefix :+ "currentValue")
  def metricName: Field = field(_prefix :+ "metricName")
  /**
   * Continues the path into the selector's own fields, for example prefix Chunk("a") gives paths
   * under Chunk("a","metricSelector").
   */
  def metricSelector: LabelSelectorFields = LabelSelector.nestedField(_prefix :+ "metricSelector")
}
