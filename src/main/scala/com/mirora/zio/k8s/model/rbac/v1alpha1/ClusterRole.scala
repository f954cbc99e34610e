package com.mirora.zio.k8s.model.rbac.v1alpha1

import com.mirora.zio.k8s.client.model._
import com.mirora.zio.k8s.client.{ K8sFailure, UndefinedField }
import com.mirora.zio.k8s.model.pkg.apis.meta.v1.{ ObjectMeta, ObjectMetaFields }
import io.circe._
import io.circe.syntax._
import zio.prelude.data.Optional
import zio.{ Chunk, IO, ZIO }

/**
 * ClusterRole is a cluster level, logical grouping of PolicyRules that can be referenced as a unit by a RoleBinding or ClusterRoleBinding.
 *
 * @param aggregationRule AggregationRule is an optional field that describes how to build the Rules for this ClusterRole. If AggregationRule is set, then the Rules are controller managed and direct changes to Rules will be stomped by the controller.
 * @param metadata Standard object's metadata.
 * @param rules Rules holds all the PolicyRules for this ClusterRole
 */
case class ClusterRole(
  aggregationRule: Optional[AggregationRule] = Optional.Absent,
  metadata: Optional[ObjectMeta] = Optional.Absent,
  rules: Optional[Vector[PolicyRule]] = Optional.Absent
) {
  /**
   * Each getter fails with UndefinedField naming the field when it is Absent.
   */
  def getAggregationRule: IO[K8sFailure, AggregationRule] =
    ZIO.fromEither(aggregationRule.toRight(UndefinedField("aggregationRule")))
  def getMetadata: IO[K8sFailure, ObjectMeta] =
    ZIO.fromEither(metadata.toRight(UndefinedField("metadata")))
  def getRules: IO[K8sFailure, Vector[PolicyRule]] =
    ZIO.fromEither(rules.toRight(UndefinedField("rules")))
}

object ClusterRole extends ClusterRoleFields(Chunk.empty) {

  def nestedField(prefix: Chunk[String]): ClusterRoleFields = new ClusterRoleFields(prefix)

  /**
   * Always writes the fixed kind and apiVersion alongside the three fields, so encoded output
   * carries them even though the case class has no such fields.
   */
  implicit val ClusterRoleEncoder: Encoder[ClusterRole] = (value: ClusterRole) =>
    Json.obj(
      "kind"            := "ClusterRole",
      "apiVersion"      := "rbac.authorization.k8s.io/v1alpha1",
      "aggregationRule" := value.aggregationRule,
      "metadata"        := value.metadata,
      "rules"           := value.rules
    )
  /**
   * Reads only these three keys; kind and apiVersion in the input are ignored, and any missing key
   * becomes Absent.
   */
  implicit val ClusterRoleDecoder: Decoder[ClusterRole] =
    Decoder.forProduct3("aggregationRule", "metadata", "rules")(ClusterRole.apply)

  implicit val k8sObject: K8sObject[ClusterRole] = new K8sObject[ClusterRole] {
    override def metadata(obj: ClusterRole): Optional[ObjectMeta]                  = obj.metadata
    override def mapMetadata(f: ObjectMeta => ObjectMeta)(obj: ClusterRole): ClusterRole =
      // When metadata is Absent, f is not applied and the result stays Absent.
      obj.copy(metadata = obj.metadata.map(f))
  }

  implicit class Ops(protected val obj: ClusterRole) extends K8sObjectOps[ClusterRole] {
    override protected val impl: K8sObject[ClusterRole] = ClusterRole.k8sObject
  }

  implicit val resourceMetadata: ResourceMetadata[ClusterRole] = new ResourceMetadata[ClusterRole] {
    override val kind: String       = "ClusterRole"
    override val apiVersion: String = "rbac.authorization.k8s.io/v1alpha1"

    override val resourceType: K8sResourceType = K8sResourceType("clusterroles", "rbac.authorization.k8s.io", "v1alpha1")
  }

}

/**
 * Each accessor appends its name to the prefix: ClusterRole.rules gives Chunk("rules"), and
 * nestedField(Chunk("a")).rules gives Chunk("a", "rules").
 */
class ClusterRoleFields(_prefix: Chunk[String]) {
  def aggregationRule: AggregationRuleFields = AggregationRule.nestedField(_prefix :+ "aggregationRule")
  def metadata: ObjectMetaFields             = ObjectMeta.nestedField(_prefix :+ "metadata")
  def rules: Field                           = field(_prefix :+ "rules")
}
