/*
 * Encodes and decodes a request originator: a required kind plus optional group, service-account
 * and user parts.
 */
package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model._
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._
import zio.prelude.data.Optional

/**
 * Subject matches the originator of a request, as identified by the request authentication system.
 */
case class Subject(
  group: Optional[GroupSubject] = Optional.Absent,
  kind: String,
  serviceAccount: Optional[ServiceAccountSubject] = Optional.Absent,
  user: Optional[UserSubject] = Optional.Absent
)

object Subject {
  /**
   * Writes every key, so the two unused optional parts appear as null beside the one that is set.
   */
  implicit val SubjectEncoder: Encoder[Subject] = (value: Subject) =>
    Json.obj(
      "group" := value.group,
      "kind" := value.kind,
      "serviceAccount" := value.serviceAccount,
      "user" := value.user
    )

  /**
   * Only kind is required, and the decoder does not check that the filled-in part agrees with
   * kind.
   */
  implicit val SubjectDecoder: Decoder[Subject] =
    Decoder.forProduct4("group", "kind", "serviceAccount", "user")(Subject.apply)
}
