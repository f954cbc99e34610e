package com.mirora.zio.k8s.model.autoscaling.v2beta2

import com.mirora.zio.k8s.client.model.FieldSelector.Syntax._
import com.mirora.zio.k8s.client.model._
import com.mirora.zio.k8s.client.{K8sFailure, UndefinedField}
import io.circe.syntax._
import io.circe._
import zio.{Chunk, IO, ZIO}
import zio.prelude.data.Optional

/**
 * HPAScalingRules configures the scaling behavior for one direction.
 *
 * @param policies
 *   policies is a list of potential scaling polices which can be used during scaling.
 * @param selectPolicy
 *   selectPolicy is used to specify which policy should be used.
 * @param stabilizationWindowSeconds
 *   StabilizationWindowSeconds is the number of seconds for which past recommendations should be considered while scaling up or scaling down.
 */
case class HPAScalingRules(
  policies: Optional[Vector[HPAScalingPolicy]] = Optional.Absent,
  selectPolicy: Optional[String] = Optional.Absent,
  stabilizationWindowSeconds: Optional[Int] = Optional.Absent
) {
  /**
   * Absent values fail with UndefinedField carrying the JSON key, rather than falling back to a
   * default.
   */
  def getPolicies: IO[K8sFailure, Vector[HPAScalingPolicy]] =
    ZIO.fromEither(policies.toRight(UndefinedField("policies")))
  def getSelectPolicy: IO[K8sFailure, String] =
    ZIO.fromEither(selectPolicy.toRight(UndefinedField("selectPolicy")))
  def getStabilizationWindowSeconds: IO[K8sFailure, Int] =
    ZIO.fromEither(stabilizationWindowSeconds.toRight(UndefinedField("stabilizationWindowSeconds")))
}

/**
 * The empty prefix makes HPAScalingRules.policies a top-level field path. Use nestedField when
 * these rules sit inside another object.
 */
object HPAScalingRules extends HPAScalingRulesFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): HPAScalingRulesFields = new HPAScalingRulesFields(prefix)

  implicit val HPAScalingRulesEncoder: Encoder[HPAScalingRules] =
    (value: HPAScalingRules) =>
      Json.obj(
        "policies" := value.policies,
        "selectPolicy" := value.selectPolicy,
        "stabilizationWindowSeconds" := value.stabilizationWindowSeconds
      )
  implicit val HPAScalingRulesDecoder: Decoder[HPAScalingRules] =
    // Key order must match the constructor's parameter order, because forProduct3 passes the
    // decoded values to apply by position.
    Decoder.forProduct3("policies", "selectPolicy", "stabilizationWindowSeconds")(
      HPAScalingRules.apply
    )
}

class HPAScalingRulesFields(_prefix: Chunk[String]) {
  /**
   * Appends the JSON key to the prefix, e.g. Chunk("scaleUp") gives Chunk("scaleUp", "policies").
   */
  def policies: Field    = field(_prefix :+ "policies")
  def selectPolicy: Field = field(_prefix :+ "selectPolicy")
  def stabilizationWindowSeconds: Field = field(_prefix :+ "stabilizationWindowSeconds")
}
