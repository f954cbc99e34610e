/*
 * Models a user subject as one required name. Circe codecs cover the "name" key, and a path
 * builder appends "name" to a prefix.
 */
package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._

/**
 * UserSubject holds detailed information for user-kind subject.
 */
case class UserSubject(
  name: String
)

object UserSubject extends UserSubjectFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): UserSubjectFields = new UserSubjectFields(prefix)

  implicit val UserSubjectEncoder: Encoder[UserSubject] = (value: UserSubject) =>
    Json.obj(
      "name" := value.name
    )

  implicit val UserSubjectDecoder: Decoder[UserSubject] =
    // Fails when "name" is missing or not a string. Extra keys are ignored.
    Decoder.forProduct1("name")(UserSubject.apply)
}

class UserSubjectFields(_prefix: Chunk[String]) {
  /**
   * Prefix Chunk("a", "b") gives Chunk("a", "b", "name").
   */
  def name: Field = field(_prefix :+ "name")
}
