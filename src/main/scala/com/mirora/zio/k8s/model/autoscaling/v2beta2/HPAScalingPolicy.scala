package com.mirora.zio.k8s.model.autoscaling.v2beta2

import com.mirora.zio.k8s.client.model._
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._

/**
 * HPAScalingPolicy is a single policy which must hold true for a specified past interval.
 */
case class HPAScalingPolicy(
  periodSeconds: Int,
  `type`: String,
  value: Int
)

object HPAScalingPolicy {
  implicit val HPAScalingPolicyEncoder: Encoder[HPAScalingPolicy] = (value: HPAScalingPolicy) =>
    Json.obj(
      "periodSeconds" := value.periodSeconds,
      "type" := value.`type`,
      "value" := value.value
    )

  implicit val HPAScalingPolicyDecoder: Decoder[HPAScalingPolicy] =
    Decoder.forProduct3("periodSeconds", "type", "value")(HPAScalingPolicy.apply)
}
