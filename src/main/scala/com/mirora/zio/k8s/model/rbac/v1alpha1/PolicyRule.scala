package com.mirora.zio.k8s.model.rbac.v1alpha1

import com.mirora.zio.k8s.client.model._
import zio.Chunk

/*
 * PolicyRule holds information that describes a policy rule, but does not contain information
about who the rule applies to or which namespace the rule applies to.
 *
 * @param apiGroups APIGroups is the name of the APIGroup that contains the resources.  If multiple API groups are specified, any action requested against one of the enumerated resources in any API group will be allowed. "" represents the core API group and "*" represents all API groups.
 * @param nonResourceURLs NonResourceURLs is a set of partial urls that a user should have access to.  *s are allowed, but only as the full, final step in the path Since non-resource URLs are not namespaced, this field is only applicable for ClusterRoles referenced from a ClusterRoleBinding. Rules can either apply to API resources (such as "pods" or "secrets") or non-resource URL paths (such as "/api"), but not both.
 * @param resourceNames ResourceNames is an optional white list of names that the rule applies to.  An empty set means that everything is allowed.
 * @param resources Resources is a list of resources this rule applies to.  '*' represents all resources.
 * @param verbs Verbs is a list of Verbs that apply to ALL the ResourceKinds and AttributeRestrictions contained in this rule.  '*' represents all verbs.
 */
case class PolicyRule(apiGroups: zio.prelude.data.Optional[Vector[String]] = zio.prelude.data.Optional.Absent, nonResourceURLs: zio.prelude.data.Optional[Vector[String]] = zio.prelude.data.Optional.Absent, resourceNames: zio.prelude.data.Optional[Vector[String]] = zio.prelude.data.Optional.Absent, resources: zio.prelude.data.Optional[Vector[String]] = zio.prelude.data.Optional.Absent, verbs: Vector[String]) { 
  /**
   * An absent value fails with UndefinedField carrying the JSON field name, instead of yielding an
   * empty vector.
   */
  def getApiGroups: zio.IO[com.mirora.zio.k8s.client.K8sFailure, Vector[String]] = zio.ZIO.fromEither(apiGroups.toRight(com.mirora.zio.k8s.client.UndefinedField("apiGroups")))
  def getNonResourceURLs: zio.IO[com.mirora.zio.k8s.client.K8sFailure, Vector[String]] = zio.ZIO.fromEither(nonResourceURLs.toRight(com.mirora.zio.k8s.client.UndefinedField("nonResourceURLs")))
  def getResourceNames: zio.IO[com.mirora.zio.k8s.client.K8sFailure, Vector[String]] = zio.ZIO.fromEither(resourceNames.toRight(com.mirora.zio.k8s.client.UndefinedField("resourceNames")))
  def getResources: zio.IO[com.mirora.zio.k8s.client.K8sFailure, Vector[String]] = zio.ZIO.fromEither(resources.toRight(com.mirora.zio.k8s.client.UndefinedField("resources")))
  /**
   * This never fails, since verbs is a required field.
   */
  def getVerbs: zio.IO[com.mirora.zio.k8s.client.K8sFailure, Vector[String]] = zio.ZIO.succeed(verbs)
}

/**
 * The companion acts as the root field selector with an empty prefix, so PolicyRule.verbs yields
 * the path Chunk("verbs").
 */
object PolicyRule extends PolicyRuleFields(Chunk.empty) {
  import _root_.io.circe.syntax._
  /**
   * For example, nestedField(Chunk("rules")).verbs yields the path Chunk("rules", "verbs").
   */
  def nestedField(prefix: Chunk[String]): PolicyRuleFields = new PolicyRuleFields(prefix)
  implicit val PolicyRuleEncoder: _root_.io.circe.Encoder[PolicyRule] = _root_.io.circe.Encoder.instance {
    value =>
      // The key names must stay identical to the decoder's keys so that encoded values decode
      // back.
      _root_.io.circe.Json.obj("apiGroups" := value.apiGroups, "nonResourceURLs" := value.nonResourceURLs, "resourceNames" := value.resourceNames, "resources" := value.resources, "verbs" := value.verbs)
  }
  /**
   * The five keys are matched by position to the apply parameters, so their order must stay the
   * same as the constructor's. A missing "verbs" key fails decoding, because that field is not
   * optional.
   */
  implicit val PolicyRuleDecoder: _root_.io.circe.Decoder[PolicyRule] = _root_.io.circe.Decoder.forProduct5("apiGroups", "nonResourceURLs", "resourceNames", "resources", "verbs")(PolicyRule.apply)
}

class PolicyRuleFields(_prefix: Chunk[String]) {
  def apiGroups: Field = field(_prefix :+ "apiGroups")
  def nonResourceURLs: Field = field(_prefix :+ "nonResourceURLs")
  def resourceNames: Field = field(_prefix :+ "resourceNames")
  def resources: Field = field(_prefix :+ "resources")
  def verbs: Field = field(_prefix :+ "verbs")
}
