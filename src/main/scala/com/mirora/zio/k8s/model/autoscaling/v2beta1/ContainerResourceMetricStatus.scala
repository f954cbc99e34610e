package com.mirora.zio.k8s.model.autoscaling.v2beta1

import com.mirora.zio.k8s.client.model.FieldSelector.Syntax.Field
import com.mirora.zio.k8s.client.model._
import com.mirora.zio.k8s.client.{ K8sFailure, UndefinedField }
import com.mirora.zio.k8s.model.pkg.api.resource.Quantity
import io.circe._
import io.circe.syntax._
import zio.prelude.data.Optional.Absent
import zio.{ Chunk, IO, ZIO, prelude }

/**
 * ContainerResourceMetricStatus indicates the current value of a resource metric known to
 * Kubernetes, as specified in requests and limits, describing a single container in each pod
 * in the current scale target (e.g. CPU or memory).  Such metrics are built in to Kubernetes,
 * and have special scaling options on top of those available to normal per-pod metrics using the
 * "pods" source.
 * 
 * @param container Container is the name of the container in the pods of the scaling target
 * @param currentAverageUtilization Current average utilization of the resource, as a percentage of the requested value of the resource for the pods.  It will only be present if `targetAverageValue` was set in the corresponding metric specification.
 * @param currentAverageValue Current average value of the resource in its natural units supported by Kubernetes
 * @param name Resource is the name of the resource in question.
 */
case class ContainerResourceMetricStatus(
  container: String,
  currentAverageUtilization: prelude.data.Optional[Int] = Absent,
  currentAverageValue: Quantity,
  name: String
) {

  def getContainer: IO[K8sFailure, String]                          =
    ZIO.succeed(container)
  /**
   * Only this getter can fail: when the value is Absent it fails with UndefinedField naming the
   * field, while the other getters always succeed.
   */
  def getCurrentAverageUtilization: IO[K8sFailure, Int]             =
    ZIO.fromEither(currentAverageUtilization.toRight(UndefinedField("currentAverageUtilization")))
  def getCurrentAverageValue: IO[K8sFailure, Quantity]              =
    ZIO.succeed(currentAverageValue)
  def getName: IO[K8sFailure, String]                               =
    ZIO.succeed(name)

}

/**
 * Extending the field class with an empty prefix lets ContainerResourceMetricStatus.name address
 * the top-level path Chunk("name"); nestedField builds paths under a parent.
 */
object ContainerResourceMetricStatus extends ContainerResourceMetricStatusFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): ContainerResourceMetricStatusFields =
    new ContainerResourceMetricStatusFields(prefix)

  implicit val ContainerResourceMetricStatusEncoder: Encoder[ContainerResourceMetricStatus] =
    new Encoder[ContainerResourceMetricStatus] {
      // All four keys are always written, including currentAverageUtilization when it is Absent.
      final def apply(a: ContainerResourceMetricStatus): Json = Json.obj(
        "container" -> a.container.asJson,
        "currentAverageUtilization" -> a.currentAverageUtilization.asJson,
        "currentAverageValue" -> a.currentAverageValue.asJson,
        "name" -> a.name.asJson
      )
    }

  /**
   * Names are matched to apply's parameters by position, so this list must keep the constructor's
   * order: container, currentAverageUtilization, currentAverageValue, name.
   */
  implicit val ContainerResourceMetricStatusDecoder: Decoder[ContainerResourceMetricStatus] =
    Decoder.forProduct4(
      "container",
      "currentAverageUtilization",
      "currentAverageValue",
      "name"
    )(ContainerResourceMetricStatus.apply)
}

/**
 * Each accessor appends its key to the prefix, e.g. prefix Chunk("status") gives Chunk("status",
 * "container").
 */
class ContainerResourceMetricStatusFields(_prefix: Chunk[String]) {
  def container: Field                          = field(_prefix :+ "container")
  def currentAverageUtilization: Field          = field(_prefix :+ "currentAverageUtilization")
  def currentAverageValue: Field                = field(_prefix :+ "currentAverageValue")
  def name: Field                               = field(_prefix :+ "name")
}
