/*
 * Models a reference to a priority level by a single required name. Circe codecs cover the "name"
 * key, and a path builder appends "name" to a prefix.
 */
package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._

/**
 * PriorityLevelConfigurationReference contains information that points to the priority level being used.
 */
case class PriorityLevelConfigurationReference(
  name: String
)

object PriorityLevelConfigurationReference extends PriorityLevelConfigurationReferenceFields(Chunk.empty) {
  /**
   * Parent builders call this to continue a path below their own key. The object itself starts
   * from an empty prefix.
   */
  def nestedField(prefix: Chunk[String]): PriorityLevelConfigurationReferenceFields = new PriorityLevelConfigurationReferenceFields(prefix)

  implicit val PriorityLevelConfigurationReferenceEncoder: Encoder[PriorityLevelConfigurationReference] = (value: PriorityLevelConfigurationReference) =>
    Json.obj(
      "name" := value.name
    )

  implicit val PriorityLevelConfigurationReferenceDecoder: Decoder[PriorityLevelConfigurationReference] =
    // A JSON object without "name" fails to decode rather than yielding an empty name. Other keys
    // are ignored.
    Decoder.forProduct1("name")(PriorityLevelConfigurationReference.apply)
}

class PriorityLevelConfigurationReferenceFields(_prefix: Chunk[String]) {
  /**
   * With prefix Chunk("ref"), name yields Chunk("ref", "name").
   */
  def name: Field = field(_prefix :+ "name")
}
