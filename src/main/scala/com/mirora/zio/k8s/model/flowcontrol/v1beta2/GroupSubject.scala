/*
 * Models a group subject as one required name string. Circe codecs use only the "name" key, and a
 * path builder appends "name" to a prefix.
 */
package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._

/**
 * GroupSubject holds detailed information for group-kind subject.
 */
case class GroupSubject(
  name: String
)

object GroupSubject extends GroupSubjectFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): GroupSubjectFields = new GroupSubjectFields(prefix)

  implicit val GroupSubjectEncoder: Encoder[GroupSubject] = (value: GroupSubject) =>
    Json.obj(
      "name" := value.name
    )

  implicit val GroupSubjectDecoder: Decoder[GroupSubject] =
    // Fails when "name" is missing or not a string. Other keys are ignored.
    Decoder.forProduct1("name")(GroupSubject.apply)
}

class GroupSubjectFields(_prefix: Chunk[String]) {
  /**
   * With prefix Chunk("subjects"), this yields Chunk("subjects", "name").
   */
  def name: Field = field(_prefix :+ "name")
}
