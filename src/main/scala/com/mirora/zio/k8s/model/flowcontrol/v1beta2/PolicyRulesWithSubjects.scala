/*
 * Models a policy rule set as optional non-resource and resource rule lists plus a required list
 * of subjects. Circe codecs handle those three keys, and a path builder covers the same names. The
 * rule and subject element types are encoded and decoded through their own implicitly found
 * codecs.
 */
package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._
import com.mirora.zio.k8s.client.model.{ optionalDecoder, optionalEncoder }
import zio.prelude.data.Optional

/**
 * PolicyRulesWithSubjects prescribes a test that applies to a request to an apiserver.
 */
case class PolicyRulesWithSubjects(
  nonResourceRules: Optional[Vector[NonResourcePolicyRule]] = Optional.Absent,
  resourceRules: Optional[Vector[ResourcePolicyRule]] = Optional.Absent,
  subjects: Vector[Subject]
)

object PolicyRulesWithSubjects extends PolicyRulesWithSubjectsFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): PolicyRulesWithSubjectsFields = new PolicyRulesWithSubjectsFields(prefix)

  /**
   * Always writes all three keys, and how an Absent rule list appears in the JSON is decided by
   * optionalEncoder.
   */
  implicit val PolicyRulesWithSubjectsEncoder: Encoder[PolicyRulesWithSubjects] = (value: PolicyRulesWithSubjects) =>
    Json.obj(
      "nonResourceRules" := value.nonResourceRules,
      "resourceRules" := value.resourceRules,
      "subjects" := value.subjects
    )

  implicit val PolicyRulesWithSubjectsDecoder: Decoder[PolicyRulesWithSubjects] =
    // The Optional keys go through the imported optionalDecoder. A missing or malformed "subjects"
    // makes the whole decode fail because that list has no Optional wrapper.
    Decoder.forProduct3("nonResourceRules", "resourceRules", "subjects")(PolicyRulesWithSubjects.apply)
}

/**
 * All three return plain Fields, so paths stop at these rule lists.
 */
class PolicyRulesWithSubjectsFields(_prefix: Chunk[String]) {
  def nonResourceRules: Field = field(_prefix :+ "nonResourceRules")
  def resourceRules: Field = field(_prefix :+ "resourceRules")
  def subjects: Field = field(_prefix :+ "subjects")
}
