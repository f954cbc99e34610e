/*
 * Models a flow distinguisher method as one required string under the JSON key "type". It pairs
 * circe codecs that read and write only that key with a path builder that appends "type" to a
 * prefix.
 */
package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._

/**
 * FlowDistinguisherMethod specifies the method of a flow distinguisher.
 */
case class FlowDistinguisherMethod(
  `type`: String
)

object FlowDistinguisherMethod extends FlowDistinguisherMethodFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): FlowDistinguisherMethodFields = new FlowDistinguisherMethodFields(prefix)

  /**
   * Writes a single-key object, so decoding its output gives back an equal value.
   */
  implicit val FlowDistinguisherMethodEncoder: Encoder[FlowDistinguisherMethod] = (value: FlowDistinguisherMethod) =>
    Json.obj(
      "type" := value.`type`
    )

  implicit val FlowDistinguisherMethodDecoder: Decoder[FlowDistinguisherMethod] =
    // Decoding fails when "type" is missing or not a string, because the field has neither a
    // default nor an Optional wrapper.
    Decoder.forProduct1("type")(FlowDistinguisherMethod.apply)
}

class FlowDistinguisherMethodFields(_prefix: Chunk[String]) {
  /**
   * Backticks are needed because type is a reserved Scala keyword.
   */
  def `type`: Field = field(_prefix :+ "type")
}
