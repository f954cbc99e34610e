/*
 * Models a service account subject by two required strings, name and namespace. Circe codecs cover
 * exactly those keys, and a path builder gives one path for each.
 */
package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._

/**
 * ServiceAccountSubject holds detailed information for service-account-kind subject.
 */
case class ServiceAccountSubject(
  name: String,
  namespace: String
)

object ServiceAccountSubject extends ServiceAccountSubjectFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): ServiceAccountSubjectFields = new ServiceAccountSubjectFields(prefix)

  implicit val ServiceAccountSubjectEncoder: Encoder[ServiceAccountSubject] = (value: ServiceAccountSubject) =>
    Json.obj(
      "name" := value.name,
      "namespace" := value.namespace
    )

  implicit val ServiceAccountSubjectDecoder: Decoder[ServiceAccountSubject] =
    // Decoding fails if either key is missing. The values fill apply in key order, so swapping the
    // two key names would swap name and namespace.
    Decoder.forProduct2("name", "namespace")(ServiceAccountSubject.apply)
}

class ServiceAccountSubjectFields(_prefix: Chunk[String]) {
  /**
   * name and namespace share the prefix and differ only in the last segment.
   */
  def name: Field = field(_prefix :+ "name")
  def namespace: Field = field(_prefix :+ "namespace")
}
