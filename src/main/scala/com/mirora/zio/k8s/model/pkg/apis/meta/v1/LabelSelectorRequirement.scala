/*
 * Encodes and decodes one selector requirement of key, operator and optional values.
 */
package com.mirora.zio.k8s.model.pkg.apis.meta.v1

import com.mirora.zio.k8s.client.model._
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._
import zio.prelude.data.Optional

/**
 * A label selector requirement relates a key and values with an operator.
 */
case class LabelSelectorRequirement(
  key: String,
  operator: String,
  values: Optional[Vector[String]] = Optional.Absent
)

object LabelSelectorRequirement {
  /**
   * values becomes null when Absent and an array otherwise, even an empty one.
   */
  implicit val LabelSelectorRequirementEncoder: Encoder[LabelSelectorRequirement] = (value: LabelSelectorRequirement) =>
    Json.obj(
      "key" := value.key,
      "operator" := value.operator,
      "values" := value.values
    )

  /**
   * A missing key or operator fails decoding, and a missing values list gives Absent.
   */
  implicit val LabelSelectorRequirementDecoder: Decoder[LabelSelectorRequirement] =
    Decoder.forProduct3("key", "operator", "values")(LabelSelectorRequirement.apply)
}
