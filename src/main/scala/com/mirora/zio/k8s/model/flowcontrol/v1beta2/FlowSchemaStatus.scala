/*
 * Models a FlowSchema's status as an optional list of conditions. Circe codecs cover the single
 * "conditions" key, and a path builder covers the same key. The imported optionalEncoder and
 * optionalDecoder supply the instances the Optional wrapper needs, so both codecs depend on those
 * imports.
 */
package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._
import com.mirora.zio.k8s.client.model.{ optionalDecoder, optionalEncoder }
import zio.prelude.data.Optional

/**
 * FlowSchemaStatus represents the current state of a FlowSchema.
 */
case class FlowSchemaStatus(
  conditions: Optional[Vector[FlowSchemaCondition]] = Optional.Absent
)

object FlowSchemaStatus extends FlowSchemaStatusFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): FlowSchemaStatusFields = new FlowSchemaStatusFields(prefix)

  /**
   * The key is always written, and how an Absent list appears is left to optionalEncoder.
   */
  implicit val FlowSchemaStatusEncoder: Encoder[FlowSchemaStatus] = (value: FlowSchemaStatus) =>
    Json.obj(
      "conditions" := value.conditions
    )

  implicit val FlowSchemaStatusDecoder: Decoder[FlowSchemaStatus] =
    // Reads only "conditions" and ignores other keys.
    Decoder.forProduct1("conditions")(FlowSchemaStatus.apply)
}

class FlowSchemaStatusFields(_prefix: Chunk[String]) {
  /**
   * Returns a plain Field, so paths stop at conditions.
   */
  def conditions: Field = field(_prefix :+ "conditions")
}
