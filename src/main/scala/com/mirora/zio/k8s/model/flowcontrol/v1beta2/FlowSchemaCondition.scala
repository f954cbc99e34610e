/*
 * Encodes and decodes a FlowSchema condition, where every field is optional.
 */
package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model._
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._
import zio.prelude.data.Optional

/**
 * FlowSchemaCondition describes conditions for a FlowSchema.
 */
case class FlowSchemaCondition(
  lastTransitionTime: Optional[String] = Optional.Absent,
  message: Optional[String] = Optional.Absent,
  reason: Optional[String] = Optional.Absent,
  status: Optional[String] = Optional.Absent,
  `type`: Optional[String] = Optional.Absent
)

object FlowSchemaCondition {
  /**
   * All five keys are always written, and Absent values go out as null.
   */
  implicit val FlowSchemaConditionEncoder: Encoder[FlowSchemaCondition] = (value: FlowSchemaCondition) =>
    Json.obj(
      "lastTransitionTime" := value.lastTransitionTime,
      "message" := value.message,
      "reason" := value.reason,
      "status" := value.status,
      "type" := value.`type`
    )

  /**
   * Because every field has a default of Absent, an empty JSON object decodes to a condition with
   * nothing set. The key list must follow the constructor order.
   */
  implicit val FlowSchemaConditionDecoder: Decoder[FlowSchemaCondition] =
    Decoder.forProduct5("lastTransitionTime", "message", "reason", "status", "type")(FlowSchemaCondition.apply)
}
