package com.mirora.zio.k8s.model.pkg.api.resource

import io.circe.{ Decoder, Encoder }

/**
 * Quantity is a fixed-point amount in the API's text form, e.g. "500m" or "1Gi", written as a JSON
 * string.
 */
case class Quantity(value: String)

object Quantity {
  implicit val QuantityEncoder: Encoder[Quantity] = Encoder.encodeString.contramap(_.value)
  implicit val QuantityDecoder: Decoder[Quantity] = Decoder.decodeString.map(Quantity(_))
}
