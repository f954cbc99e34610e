/*
 * Holds a per-pod metric's current average value, maps it to and from the API's JSON, and gives
 * typed field paths, rooted either at the top or under a parent's prefix.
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
 * PodsMetricStatus indicates the current value of a metric describing each pod in the current scale target.
 */
case class PodsMetricStatus(
  currentAverageValue: Quantity,
  metricName: String,
  selector: Optional[LabelSelector] = Optional.Absent
)

/**
 * Extending the Fields class with an empty prefix means PodsMetricStatus.metricName is already a
 * top-level path.
 */
object PodsMetricStatus extends PodsMetricStatusFields(Chunk.empty) {
  /**
   * Parents call this with their own path, so with prefix ["pods"] metricName becomes ["pods",
   * "metricName"]. The client test renders that as pods.metricName in a field selector.
   */
  def nestedField(prefix: Chunk[String]): PodsMetricStatusFields = new PodsMetricStatusFields(prefix)

  implicit val PodsMetricStatusEncoder: Encoder[PodsMetricStatus] = (value: PodsMetricStatus) =>
    Json.obj(
      "currentAverageValue" := value.currentAverageValue,
      "metricName" := value.metricName,
      "selector" := value.selector
    )

  /**
   * The key order matches the constructor. A missing currentAverageValue or metricName fails
   * decoding, and a missing selector decodes as Absent.
   */
  implicit val PodsMetricStatusDecoder: Decoder[PodsMetricStatus] =
    Decoder.forProduct3("currentAverageValue", "metricName", "selector")(PodsMetricStatus.apply)
}

class PodsMetricStatusFields(_prefix: Chunk[String]) {
  def currentAverageValue: Field = field(_prefix :+ "currentAverageValue")
  def metricName: Field = field(_prefix :+ "metricName")
  def selector: LabelSelectorFields = LabelSelector.nestedField(_prefix :+ "selector")
}
