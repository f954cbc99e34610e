package com.mirora.zio.k8s.client

import io.circe.{ Decoder, Encoder, Json }
import zio.Chunk
import zio.prelude.data.Optional

package object model {
  type Field = FieldSelector.Syntax.Field

  def field(path: Chunk[String]): Field = FieldSelector.Syntax.Field(path)

  /** Absent is written as null, so the encoders write every key. */
  implicit def optionalEncoder[A: Encoder]: Encoder[Optional[A]] = {
    case Optional.Present(a) => Encoder[A].apply(a)
    case Optional.Absent     => Json.Null
  }

  /** A missing key or a null both read as Absent. */
  implicit def optionalDecoder[A: Decoder]: Decoder[Optional[A]] =
    Decoder.decodeOption[A].map(_.fold[Optional[A]](Optional.Absent)(Optional.Present(_)))
}
