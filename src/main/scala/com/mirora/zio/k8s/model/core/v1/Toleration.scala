package com.mirora.zio.k8s.model.core.v1

import com.mirora.zio.k8s.client.model._
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._
import zio.prelude.data.Optional

/**
 * The pod this Toleration is attached to tolerates any taint that matches the triple <key,value,effect> using the matching operator.
 */
case class Toleration(
  effect: Optional[String] = Optional.Absent,
  key: Optional[String] = Optional.Absent,
  operator: Optional[String] = Optional.Absent,
  tolerationSeconds: Optional[Long] = Optional.Absent,
  value: Optional[String] = Optional.Absent
)

object Toleration {
  implicit val TolerationEncoder: Encoder[Toleration] = (value: Toleration) =>
    Json.obj(
      "effect" := value.effect,
      "key" := value.key,
      "operator" := value.operator,
      "tolerationSeconds" := value.tolerationSeconds,
      "value" := value.value
    )

  implicit val TolerationDecoder: Decoder[Toleration] =
    Decoder.forProduct5("effect", "key", "operator", "tolerationSeconds", "value")(Toleration.apply)
}
