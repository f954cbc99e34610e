/*
 * Holds the label selectors used to gather ClusterRoles for aggregation, maps them to and from the
 * API's JSON, and gives a typed field path for them.
 */
package com.mirora.zio.k8s.model.rbac.v1alpha1

import com.mirora.zio.k8s.client.model._
import com.mirora.zio.k8s.model.pkg.apis.meta.v1.LabelSelector
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._
import zio.Chunk
import zio.prelude.data.Optional

/**
 * AggregationRule describes how to locate ClusterRoles to aggregate into the ClusterRole.
 */
case class AggregationRule(
  clusterRoleSelectors: Optional[Vector[LabelSelector]] = Optional.Absent
)

/**
 * The companion doubles as the root path set, and nestedField roots the path under a parent.
 */
object AggregationRule extends AggregationRuleFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): AggregationRuleFields = new AggregationRuleFields(prefix)

  /**
   * The selectors are encoded with LabelSelector's encoder, giving a JSON array, or null when
   * Absent.
   */
  implicit val AggregationRuleEncoder: Encoder[AggregationRule] = (value: AggregationRule) =>
    Json.obj(
      "clusterRoleSelectors" := value.clusterRoleSelectors
    )

  /**
   * A missing clusterRoleSelectors key gives Absent, so an empty object decodes.
   */
  implicit val AggregationRuleDecoder: Decoder[AggregationRule] =
    Decoder.forProduct1("clusterRoleSelectors")(AggregationRule.apply)
}

/**
 * The vector of selectors is a plain Field, with no accessors into its elements.
 */
class AggregationRuleFields(_prefix: Chunk[String]) {
  def clusterRoleSelectors: Field = field(_prefix :+ "clusterRoleSelectors")
}
