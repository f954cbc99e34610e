package com.mirora.zio.k8s.model.autoscaling.v2beta1

import com.mirora.zio.k8s.client.{ K8sFailure, UndefinedField }
import com.mirora.zio.k8s.client.model._
import com.mirora.zio.k8s.model.pkg.api.resource.Quantity
import com.mirora.zio.k8s.model.pkg.apis.meta.v1.{ LabelSelector, LabelSelectorFields }
import io.circe.{ Decoder, Encoder, Json }
import zio.{ Chunk, IO, ZIO }
import zio.prelude.data.Optional
import io.circe.syntax._

/**
 * PodsMetricSource indicates how to scale on a metric describing each pod in
 * the current scale target (for example, transactions-processed-per-second).
 * The values will be averaged together before being compared to the target
 * value.
 *
 * @param metricName
 *   metricName is the name of the metric in question
 * @param selector
 *   selector is the string-encoded form of a standard kubernetes label selector
 *   for the given metric When selector is present, only those pods are
 *   considered in calculating the average
 * @param targetAverageValue
 *   targetAverageValue is the target value of the average of the metric across
 *   all relevant pods (as a quantity)
 */
case class PodsMetricSource(
  metricName: String,
  selector: Optional[LabelSelector] = Optional.Absent,
  targetAverageValue: Quantity
) {

  /** A ZIO effect that succeeds with metricName */
  def getMetricName: IO[K8sFailure, String] = ZIO.succeed(metricName)

  /** A ZIO effect that succeeds with selector, or fails with UndefinedField if it is absent */
  def getSelector: IO[K8sFailure, LabelSelector] =
    // Fails with UndefinedField("selector") when the selector is Absent, rather than succeeding
    // with a default.
    ZIO.fromEither(selector.toRight(UndefinedField("selector")))

  /** A ZIO effect that succeeds with targetAverageValue */
  def getTargetAverageValue: IO[K8sFailure, Quantity] = ZIO.succeed(targetAverageValue)
}

/**
 * With an empty prefix, the companion's accessors give root-level paths, e.g.
 * PodsMetricSource.metricName is ["metricName"].
 */
object PodsMetricSource extends PodsMetricSourceFields(Chunk.empty) {
  /**
   * Used when this type sits inside another: prefix ["pods"] makes metricName ["pods",
   * "metricName"].
   */
  def nestedField(prefix: Chunk[String]): PodsMetricSourceFields = new PodsMetricSourceFields(prefix)

  implicit val PodsMetricSourceEncoder: Encoder[PodsMetricSource] =
    (value: PodsMetricSource) =>
      // The keys must match those the decoder below reads, or a round trip loses fields.
      Json.obj(
        "metricName"         := value.metricName,
        "selector"           := value.selector,
        "targetAverageValue" := value.targetAverageValue
      )
  /**
   * The key order must follow the constructor's parameter order, because apply takes the decoded
   * values by position.
   */
  implicit val PodsMetricSourceDecoder: Decoder[PodsMetricSource] = Decoder.forProduct3(
    "metricName",
    "selector",
    "targetAverageValue"
  )(PodsMetricSource.apply)
}

class PodsMetricSourceFields(_prefix: Chunk[String]) {
  def metricName: Field = field(_prefix :+ "metricName")
  /**
   * Returns nested fields so that paths can go on into the selector's own keys.
   */
  def selector: LabelSelectorFields = LabelSelector.nestedField(_prefix :+ "selector")
  def targetAverageValue: Field = field(_prefix :+ "targetAverageValue")
}
