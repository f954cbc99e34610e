/*
 * Holds the handler, overhead and scheduling of a RuntimeClass, maps them to and from the API's
 * JSON, and gives typed field paths. Overhead and its Fields class come from the v1beta1 package.
 * The companion roots paths at the top, and nestedField roots them under a parent's prefix.
 */
package com.mirora.zio.k8s.model.node.v1alpha1

import com.mirora.zio.k8s.client.model._
import com.mirora.zio.k8s.model.node.v1beta1.{ Overhead, OverheadFields }
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._
import zio.Chunk
import zio.prelude.data.Optional

/**
 * RuntimeClassSpec is a specification of a RuntimeClass: the handler that runs its pods, their overhead and scheduling.
 */
case class RuntimeClassSpec(
  overhead: Optional[Overhead] = Optional.Absent,
  runtimeHandler: String,
  scheduling: Optional[Scheduling] = Optional.Absent
)

/**
 * The empty prefix makes the companion's accessors top-level paths, such as ["runtimeHandler"].
 */
object RuntimeClassSpec extends RuntimeClassSpecFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): RuntimeClassSpecFields = new RuntimeClassSpecFields(prefix)

  /**
   * overhead and scheduling are written as null when Absent, and runtimeHandler is always present.
   */
  implicit val RuntimeClassSpecEncoder: Encoder[RuntimeClassSpec] = (value: RuntimeClassSpec) =>
    Json.obj(
      "overhead" := value.overhead,
      "runtimeHandler" := value.runtimeHandler,
      "scheduling" := value.scheduling
    )

  /**
   * runtimeHandler is required. A missing overhead or scheduling key decodes as Absent.
   */
  implicit val RuntimeClassSpecDecoder: Decoder[RuntimeClassSpec] =
    Decoder.forProduct3("overhead", "runtimeHandler", "scheduling")(RuntimeClassSpec.apply)
}

/**
 * Nested objects hand the extended prefix to their own nestedField, so scheduling's paths continue
 * under [..prefix, "scheduling"].
 */
class RuntimeClassSpecFields(_prefix: Chunk[String]) {
  def overhead: OverheadFields = Overhead.nestedField(_prefix :+ "overhead")
  def runtimeHandler: Field = field(_prefix :+ "runtimeHandler")
  def scheduling: SchedulingFields = Scheduling.nestedField(_prefix :+ "scheduling")
}
