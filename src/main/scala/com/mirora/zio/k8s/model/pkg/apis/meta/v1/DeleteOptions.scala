/*
 * Encodes and decodes the options sent with a delete, all of them optional, so DeleteOptions()
 * stands for "no options".
 */
package com.mirora.zio.k8s.model.pkg.apis.meta.v1

import com.mirora.zio.k8s.client.model._
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._
import zio.prelude.data.Optional

/**
 * DeleteOptions may be provided when deleting an API object.
 */
case class DeleteOptions(
  dryRun: Optional[Vector[String]] = Optional.Absent,
  gracePeriodSeconds: Optional[Long] = Optional.Absent,
  propagationPolicy: Optional[String] = Optional.Absent
)

object DeleteOptions {
  /**
   * DeleteOptions() encodes to an object whose three keys are all null.
   */
  implicit val DeleteOptionsEncoder: Encoder[DeleteOptions] = (value: DeleteOptions) =>
    Json.obj(
      "dryRun" := value.dryRun,
      "gracePeriodSeconds" := value.gracePeriodSeconds,
      "propagationPolicy" := value.propagationPolicy
    )

  /**
   * An empty JSON object decodes to DeleteOptions() with every field Absent.
   */
  implicit val DeleteOptionsDecoder: Decoder[DeleteOptions] =
    Decoder.forProduct3("dryRun", "gracePeriodSeconds", "propagationPolicy")(DeleteOptions.apply)
}
