/*
 * Holds the observed value of a metric about one Kubernetes object, converts it to and from the
 * API's JSON with circe, and offers typed field paths for building selectors. The companion
 * extends the Fields class with an empty prefix, so its accessors give top-level paths, and
 * nestedField builds the same accessors under a parent's path. The selector and target accessors
 * hand off to those types' own nestedField, so a path can keep going into them.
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
 * ObjectMetricStatus indicates the current value of a metric describing a kubernetes object.
 */
case class ObjectMetricStatus(
  averageValue: Optional[Quantity] = Optional.Absent,
  currentValue: Quantity,
  metricName: String,
  selector: Optional[LabelSelector] = Optional.Absent,
  target: CrossVersionObjectReference
)

object ObjectMetricStatus extends ObjectMetricStatusFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): ObjectMetricStatusFields = new ObjectMetricStatusFields(prefix)

  /**
   * Writes all five keys on every call; the round-trip tests show that an Absent averageValue or
   * selector comes out as null rather than being left out.
   */
  implicit val ObjectMetricStatusEncoder: Encoder[ObjectMetricStatus] = (value: ObjectMetricStatus) =>
    Json.obj(
      "averageValue" := value.averageValue,
      "currentValue" := value.currentValue,
      "metricName" := value.metricName,
      "selector" := value.selector,
      "target" := value.target
    )

  /**
   * Keys are read in constructor order and passed to apply by position, so the two lists must stay
   * aligned. A missing currentValue, metricName or target fails decoding, while a missing optional
   * key gives Absent.
   */
  implicit val ObjectMetricStatusDecoder: Decoder[ObjectMetricStatus] =
    Decoder.forProduct5("averageValue", "currentValue", "metricName", "selector", "target")(ObjectMetricStatus.apply)
}

/**
 * With prefix ["object"], metricName gives ["object", "metricName"].
 */
class ObjectMetricStatusFields(_prefix: Chunk[String]) {
  def averageValue: Field = field(_prefix :+ "averageValue")
  def currentValue: Field = field(_prefix :+ "currentValue")
  def metricName: Field = field(_prefix :+ "metricName")
  /**
   * Returns the nested Fields class rather than a Field, so selector.matchLabels gives [..prefix,
   * "selector", "matchLabels"].
   */
  def selector: LabelSelectorFields = LabelSelector.nestedField(_prefix :+ "selector")
  def target: CrossVersionObjectReferenceFields = CrossVersionObjectReference.nestedField(_prefix :+ "target")
}
