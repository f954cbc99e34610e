package com.mirora.zio.k8s.model.node.v1alpha1

import com.mirora.zio.k8s.client.{ K8sFailure, UndefinedField }
import com.mirora.zio.k8s.client.model._
import com.mirora.zio.k8s.model.core.v1.Toleration
import io.circe.syntax._
import io.circe.{ Decoder, Encoder }
import zio.{ Chunk, IO, ZIO }
import zio.prelude.data.Optional

/**
 * Scheduling specifies the scheduling constraints for nodes supporting a RuntimeClass.
 *
 * @param nodeSelector nodeSelector lists labels that must be present on nodes that support this RuntimeClass. Pods using this RuntimeClass can only be scheduled to a node matched by this selector. The RuntimeClass nodeSelector is merged with a pod's existing nodeSelector. Any conflicts will cause the pod to be rejected in admission.
 * @param tolerations tolerations are appended (excluding duplicates) to pods running with this RuntimeClass during admission, effectively unioning the set of nodes tolerated by the pod and the RuntimeClass.
 */
case class Scheduling(
  nodeSelector: Optional[Map[String, String]] = Optional.Absent,
  tolerations: Optional[Vector[Toleration]] = Optional.Absent
) {
  /**
   * Absent fails with UndefinedField("nodeSelector") instead of yielding an empty map; a present
   * but empty map succeeds.
   */
  def getNodeSelector: IO[K8sFailure, Map[String, String]] =
    ZIO.fromEither(nodeSelector.toRight(UndefinedField("nodeSelector")))
  def getTolerations: IO[K8sFailure, Vector[Toleration]] =
    ZIO.fromEither(tolerations.toRight(UndefinedField("tolerations")))
}

/**
 * The companion is the field set with an empty prefix, so Scheduling.nodeSelector addresses the
 * top-level path Chunk("nodeSelector").
 */
object Scheduling extends SchedulingFields(Chunk.empty) {
  /**
   * Paths for use inside another object: nestedField(Chunk("scheduling")).tolerations gives
   * Chunk("scheduling", "tolerations").
   */
  def nestedField(prefix: Chunk[String]): SchedulingFields = new SchedulingFields(prefix)

  implicit val SchedulingEncoder: Encoder[Scheduling] = (a: Scheduling) =>
    io.circe.Json.obj(
      "nodeSelector" := a.nodeSelector,
      "tolerations" := a.tolerations
    )

  implicit val SchedulingDecoder: Decoder[Scheduling] =
    // These key names must match the encoder's keys and the field paths below.
    Decoder.forProduct2("nodeSelector", "tolerations")(
      (nodeSelector: Optional[Map[String, String]], tolerations: Optional[Vector[Toleration]]) =>
        Scheduling(nodeSelector, tolerations)
    )
}

class SchedulingFields(_prefix: Chunk[String]) {
  def nodeSelector: Field = field(_prefix :+ "nodeSelector")
  def tolerations: Field = field(_prefix :+ "tolerations")
}
