/*
 * Holds a label query made of match expressions and exact label pairs, maps it to and from the
 * API's JSON, and gives typed field paths. The companion is the root path set, and other models
 * call nestedField to place these paths under their own.
 */
package com.mirora.zio.k8s.model.pkg.apis.meta.v1

import com.mirora.zio.k8s.client.model._
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._
import zio.Chunk
import zio.prelude.data.Optional

/**
 * A label selector is a label query over a set of resources; the requirements are ANDed.
 */
case class LabelSelector(
  matchExpressions: Optional[Vector[LabelSelectorRequirement]] = Optional.Absent,
  matchLabels: Optional[Map[String, String]] = Optional.Absent
)

/**
 * Other models reach this through nestedField, for example ObjectMetricStatus's selector accessor.
 */
object LabelSelector extends LabelSelectorFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): LabelSelectorFields = new LabelSelectorFields(prefix)

  /**
   * Writes both keys every time, with matchLabels as a JSON object of strings and an Absent part
   * as null.
   */
  implicit val LabelSelectorEncoder: Encoder[LabelSelector] = (value: LabelSelector) =>
    Json.obj(
      "matchExpressions" := value.matchExpressions,
      "matchLabels" := value.matchLabels
    )

  /**
   * Both keys are optional, so an empty object decodes to a selector with both parts Absent.
   */
  implicit val LabelSelectorDecoder: Decoder[LabelSelector] =
    Decoder.forProduct2("matchExpressions", "matchLabels")(LabelSelector.apply)
}

/**
 * Both members are collections, so each is a plain Field ending the path.
 */
class LabelSelectorFields(_prefix: Chunk[String]) {
  def matchExpressions: Field = field(_prefix :+ "matchExpressions")
  def matchLabels: Field = field(_prefix :+ "matchLabels")
}
