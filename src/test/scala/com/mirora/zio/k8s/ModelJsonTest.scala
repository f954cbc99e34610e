/*
 * Checks that the model types decode real API JSON and encode back to the same JSON, and that a
 * missing required field makes decoding fail. roundTrip is the shared step: it decodes, compares
 * the re-encoded form with nulls dropped, and returns the value for further checks. The samples
 * cover every MetricStatus kind, HPA scaling rules, a RuntimeClass, a ClusterRole and a full
 * FlowSchema.
 */
package com.mirora.zio.k8s

import com.mirora.zio.k8s.model.autoscaling.v2beta1.{ MetricStatus, PodsMetricSource, ResourceMetricSource }
import com.mirora.zio.k8s.model.autoscaling.v2beta2.HPAScalingRules
import com.mirora.zio.k8s.model.flowcontrol.v1beta2.FlowSchema
import com.mirora.zio.k8s.model.node.v1alpha1.RuntimeClass
import com.mirora.zio.k8s.model.rbac.v1alpha1.{ ClusterRole, PolicyRule }
import io.circe.parser.{ decode, parse }
import io.circe.syntax._
import io.circe.{ Decoder, Encoder }
import org.junit.Assert.{ assertEquals, assertTrue }
import org.junit.Test

/** Decodes the API's JSON and encodes it back to the same JSON (Absent values come back as null). */
class ModelJsonTest {
  /**
   * Throws the decoding error, failing the test, when the JSON does not decode.
   */
  private def roundTrip[A: Decoder: Encoder](json: String): A = {
    val value = decode[A](json).fold(throw _, identity)
    // deepDropNullValues removes, at every depth, the nulls that Absent fields encode to, so input
    // that simply omits those keys can still compare equal.
    assertEquals(parse(json), Right(value.asJson.deepDropNullValues))
    value
  }

  @Test def autoscalingMetrics(): Unit = {
    // One status for each metric kind, each with its payload under the key its type names.
    val metrics = roundTrip[Vector[MetricStatus]]("""[
      {"type":"ContainerResource","containerResource":{"container":"app","currentAverageUtilization":50,"currentAverageValue":"250m","name":"cpu"}},
      {"type":"External","external":{"currentAverageValue":"3","currentValue":"30","metricName":"queue","metricSelector":{"matchLabels":{"q":"jobs"}}}},
      {"type":"Object","object":{"averageValue":"1","currentValue":"10","metricName":"hits",
        "selector":{"matchExpressions":[{"key":"tier","operator":"In","values":["web"]}]},
        "target":{"apiVersion":"networking.k8s.io/v1","kind":"Ingress","name":"main"}}},
      {"type":"Pods","pods":{"currentAverageValue":"5","metricName":"qps","selector":{"matchLabels":{"app":"web"}}}},
      {"type":"Resource","resource":{"currentAverageUtilization":70,"currentAverageValue":"700m","name":"memory"}}]""")
    // Index 2 is the Object entry. getObject reads its payload as an effect, run here by Run.
    assertEquals("Ingress", Run(metrics(2).getObject).target.kind)
    roundTrip[HPAScalingRules]("""{"policies":[{"periodSeconds":60,"type":"Pods","value":4}],"selectPolicy":"Max","stabilizationWindowSeconds":300}""")
    roundTrip[PodsMetricSource]("""{"metricName":"qps","selector":{"matchLabels":{"app":"web"}},"targetAverageValue":"10"}""")
    roundTrip[ResourceMetricSource]("""{"name":"cpu","targetAverageUtilization":80}""")
    // Without a type key the MetricStatus decoder fails, even though the pods payload itself is
    // valid.
    assertTrue(decode[MetricStatus]("""{"pods":{"currentAverageValue":"5","metricName":"qps"}}""").isLeft)
  }

  @Test def nodeAndRbac(): Unit = {
    // Nested overhead, scheduling and tolerations must survive the round trip unchanged.
    val runtimeClass = roundTrip[RuntimeClass]("""{"kind":"RuntimeClass","apiVersion":"node.k8s.io/v1alpha1","metadata":{"name":"gvisor"},
      "spec":{"overhead":{"podFixed":{"cpu":"250m","memory":"64Mi"}},"runtimeHandler":"runsc",
        "scheduling":{"nodeSelector":{"sandbox":"true"},"tolerations":[{"effect":"NoSchedule","key":"sandbox","operator":"Exists","tolerationSeconds":30}]}}}""")
    assertEquals("runsc", runtimeClass.spec.runtimeHandler)
    // One resource rule and one non-resource rule, so PolicyRule must handle both shapes,
    // alongside the aggregation rule's label selector.
    roundTrip[ClusterRole]("""{"kind":"ClusterRole","apiVersion":"rbac.authorization.k8s.io/v1alpha1","metadata":{"name":"view"},
      "aggregationRule":{"clusterRoleSelectors":[{"matchLabels":{"aggregate-to-view":"true"}}]},
      "rules":[{"apiGroups":[""],"resources":["pods"],"verbs":["get","list"]},{"nonResourceURLs":["/healthz"],"verbs":["get"]}]}""")
    // A rule without verbs must fail to decode.
    assertTrue(decode[PolicyRule]("""{"apiGroups":[""],"resources":["pods"]}""").isLeft)
  }

  @Test def flowSchema(): Unit = {
    // Covers every FlowSchemaSpec field, all three subject kinds, resource and non-resource rules,
    // and a status condition.
    val schema = roundTrip[FlowSchema]("""{"kind":"FlowSchema","apiVersion":"flowcontrol.apiserver.k8s.io/v1beta2",
      "metadata":{"name":"probes","labels":{"team":"a"},"resourceVersion":"7"},
      "spec":{"distinguisherMethod":{"type":"ByUser"},"matchingPrecedence":2,"priorityLevelConfiguration":{"name":"exempt"},
        "rules":[{"nonResourceRules":[{"nonResourceURLs":["/healthz"],"verbs":["get"]}],
          "resourceRules":[{"apiGroups":[""],"clusterScope":true,"namespaces":["*"],"resources":["pods"],"verbs":["list"]}],
          "subjects":[{"kind":"Group","group":{"name":"system:unauthenticated"}},
            {"kind":"ServiceAccount","serviceAccount":{"name":"probe","namespace":"kube-system"}},{"kind":"User","user":{"name":"admin"}}]}]},
      "status":{"conditions":[{"lastTransitionTime":"2026-01-01T00:00:00Z","message":"ok","reason":"Found","status":"False","type":"Dangling"}]}}""")
    assertEquals("exempt", schema.spec.map(_.priorityLevelConfiguration.name).getOrElse(""))
    // The spec lacks priorityLevelConfiguration, which FlowSchemaSpec requires, so decoding must
    // fail.
    assertTrue(decode[FlowSchema]("""{"spec":{"matchingPrecedence":2}}""").isLeft)
  }
}
