/*
 * Models a reference to another resource by kind, name and optional apiVersion, with circe JSON
 * codecs and field-path builders for selectors; the companion serves top-level paths and
 * nestedField roots them under a parent.
 */
package com.mirora.zio.k8s.model.autoscaling.v2beta1

import com.mirora.zio.k8s.client.model.FieldSelector.Syntax.Field
import com.mirora.zio.k8s.client.model.field
import zio.Chunk
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._
import com.mirora.zio.k8s.client.model.{ optionalDecoder, optionalEncoder }
import zio.prelude.data.Optional

/**
 * CrossVersionObjectReference contains enough information to let you identify the referred resource.
 */
case class CrossVersionObjectReference(
  apiVersion: Optional[String] = Optional.Absent,
  kind: String,
  name: String
)

/**
 * With an empty prefix, CrossVersionObjectReference.kind addresses the top-level path
 * Chunk("kind").
 */
object CrossVersionObjectReference extends CrossVersionObjectReferenceFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): CrossVersionObjectReferenceFields = new CrossVersionObjectReferenceFields(prefix)

  /**
   * All three keys are always written, apiVersion included even when it is Absent.
   */
  implicit val CrossVersionObjectReferenceEncoder: Encoder[CrossVersionObjectReference] = (value: CrossVersionObjectReference) =>
    Json.obj(
      "apiVersion" := value.apiVersion,
      "kind" := value.kind,
      "name" := value.name
    )

  /**
   * forProduct3 hands the decoded keys to apply by position, so their order must match the
   * constructor: apiVersion, kind, name.
   */
  implicit val CrossVersionObjectReferenceDecoder: Decoder[CrossVersionObjectReference] =
    Decoder.forProduct3("apiVersion", "kind", "name")(CrossVersionObjectReference.apply)
}

/**
 * Each accessor appends its key to the prefix: Chunk("spec") makes kind Chunk("spec", "kind").
 */
class CrossVersionObjectReferenceFields(_prefix: Chunk[String]) {
  def apiVersion: Field = field(_prefix :+ "apiVersion")
  def kind: Field       = field(_prefix :+ "kind")
  def name: Field       = field(_prefix :+ "name")
}
