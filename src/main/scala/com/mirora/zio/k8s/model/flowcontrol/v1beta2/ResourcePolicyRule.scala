/*
 * Encodes and decodes a rule matching resource requests by API group, resource, verb and
 * optionally namespace or cluster scope.
 */
package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model._
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._
import zio.prelude.data.Optional

/**
 * ResourcePolicyRule is a predicate that matches some resource requests, testing the verb and the target resource.
 */
case class ResourcePolicyRule(
  apiGroups: Vector[String],
  clusterScope: Optional[Boolean] = Optional.Absent,
  namespaces: Optional[Vector[String]] = Optional.Absent,
  resources: Vector[String],
  verbs: Vector[String]
)

object ResourcePolicyRule {
  /**
   * The three vectors are written as JSON arrays even when empty. clusterScope and namespaces
   * become null when Absent.
   */
  implicit val ResourcePolicyRuleEncoder: Encoder[ResourcePolicyRule] = (value: ResourcePolicyRule) =>
    Json.obj(
      "apiGroups" := value.apiGroups,
      "clusterScope" := value.clusterScope,
      "namespaces" := value.namespaces,
      "resources" := value.resources,
      "verbs" := value.verbs
    )

  /**
   * A missing apiGroups, resources or verbs key fails decoding, while an empty array is accepted.
   * Keys follow the constructor order.
   */
  implicit val ResourcePolicyRuleDecoder: Decoder[ResourcePolicyRule] =
    Decoder.forProduct5("apiGroups", "clusterScope", "namespaces", "resources", "verbs")(ResourcePolicyRule.apply)
}
