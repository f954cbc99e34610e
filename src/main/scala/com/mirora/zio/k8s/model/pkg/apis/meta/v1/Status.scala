/*
 * Encodes and decodes the generic result object returned by calls that do not return a resource.
 */
package com.mirora.zio.k8s.model.pkg.apis.meta.v1

import com.mirora.zio.k8s.client.model._
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._
import zio.prelude.data.Optional

/**
 * Status is the return value for calls that do not return other objects.
 */
case class Status(
  code: Optional[Int] = Optional.Absent,
  message: Optional[String] = Optional.Absent,
  reason: Optional[String] = Optional.Absent,
  status: Optional[String] = Optional.Absent
)

object Status {
  /**
   * Writes all four keys, with Absent ones as null.
   */
  implicit val StatusEncoder: Encoder[Status] = (value: Status) =>
    Json.obj(
      "code" := value.code,
      "message" := value.message,
      "reason" := value.reason,
      "status" := value.status
    )

  /**
   * All fields are optional, so any JSON object decodes, and unknown keys are ignored by
   * forProduct4.
   */
  implicit val StatusDecoder: Decoder[Status] =
    Decoder.forProduct4("code", "message", "reason", "status")(Status.apply)
}
