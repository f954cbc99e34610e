package com.mirora.zio.k8s.model.node.v1beta1

import com.mirora.zio.k8s.client.{ K8sFailure, UndefinedField }
import com.mirora.zio.k8s.client.model._
import com.mirora.zio.k8s.model.pkg.api.resource.Quantity
import io.circe.syntax._
import io.circe.{ Decoder, Encoder }
import zio.{ Chunk, IO, ZIO }
import zio.prelude.data.Optional

/**
 * Overhead structure represents the resource overhead associated with running a pod.
 *
 * @param podFixed PodFixed represents the fixed resource overhead associated with running a pod.
 */
case class Overhead(
  podFixed: Optional[Map[String, Quantity]] = Optional.Absent
) {
  /**
   * Fails with UndefinedField("podFixed") when absent; an empty map is returned as is, not treated
   * as missing.
   */
  def getPodFixed: IO[K8sFailure, Map[String, Quantity]] =
    ZIO.fromEither(podFixed.toRight(UndefinedField("podFixed")))
}

object Overhead extends OverheadFields(Chunk.empty) {
  /**
   * Builds paths under a prefix, so nestedField(Chunk("overhead")).podFixed gives
   * Chunk("overhead", "podFixed").
   */
  def nestedField(prefix: Chunk[String]): OverheadFields = new OverheadFields(prefix)

  implicit val OverheadEncoder: Encoder[Overhead] = (a: Overhead) =>
    io.circe.Json.obj(
      "podFixed" := a.podFixed
    )

  implicit val OverheadDecoder: Decoder[Overhead] =
    Decoder.forProduct1("podFixed")((podFixed: Optional[Map[String, Quantity]]) => Overhead(podFixed))
}

class OverheadFields(_prefix: Chunk[String]) {
  def podFixed: Field = field(_prefix :+ "podFixed")
}
