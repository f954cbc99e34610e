/*
 * Defines a flow-control rule that matches non-resource requests by verb and URL, with a circe
 * JSON codec that uses the same two keys. It also builds field paths by appending each property
 * name to a prefix.
 */
package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._

/**
 * NonResourcePolicyRule is a predicate that matches non-resource requests according to their verb and the target non-resource URL.
 */
case class NonResourcePolicyRule(
  nonResourceURLs: Vector[String],
  verbs: Vector[String]
)

/**
 * The companion starts from an empty prefix, so `verbs` gives the path Chunk("verbs"), while
 * nestedField(Chunk("spec")) gives Chunk("spec", "verbs").
 */
object NonResourcePolicyRule extends NonResourcePolicyRuleFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): NonResourcePolicyRuleFields = new NonResourcePolicyRuleFields(prefix)

  implicit val NonResourcePolicyRuleEncoder: Encoder[NonResourcePolicyRule] = (value: NonResourcePolicyRule) =>
    Json.obj(
      "nonResourceURLs" := value.nonResourceURLs,
      "verbs" := value.verbs
    )

  /**
   * Decoding fails if either key is missing, because neither field is optional.
   */
  implicit val NonResourcePolicyRuleDecoder: Decoder[NonResourcePolicyRule] =
    Decoder.forProduct2("nonResourceURLs", "verbs")(NonResourcePolicyRule.apply)
}

class NonResourcePolicyRuleFields(_prefix: Chunk[String]) {
  def nonResourceURLs: Field = field(_prefix :+ "nonResourceURLs")
  def verbs: Field = field(_prefix :+ "verbs")
}
