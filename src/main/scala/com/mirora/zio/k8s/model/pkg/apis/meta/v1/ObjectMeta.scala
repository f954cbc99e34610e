/*
 * Holds the object metadata these models use (annotations, labels, name and resourceVersion), maps
 * it to and from the API's JSON, and gives typed field paths. The companion's paths start at the
 * top, and nestedField roots them under a parent's prefix.
 */
package com.mirora.zio.k8s.model.pkg.apis.meta.v1

import com.mirora.zio.k8s.client.model._
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._
import zio.Chunk
import zio.prelude.data.Optional

/**
 * ObjectMeta is metadata that all persisted resources must have.
 */
case class ObjectMeta(
  annotations: Optional[Map[String, String]] = Optional.Absent,
  labels: Optional[Map[String, String]] = Optional.Absent,
  name: Optional[String] = Optional.Absent,
  resourceVersion: Optional[String] = Optional.Absent
)

/**
 * FlowSchema.metadata presumably reaches these accessors through nestedField with prefix
 * ["metadata"], which is how the jobs select by metadata.name.
 */
object ObjectMeta extends ObjectMetaFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): ObjectMetaFields = new ObjectMetaFields(prefix)

  /**
   * Writes all four keys, so an object built with only a name still carries null labels,
   * annotations and resourceVersion.
   */
  implicit val ObjectMetaEncoder: Encoder[ObjectMeta] = (value: ObjectMeta) =>
    Json.obj(
      "annotations" := value.annotations,
      "labels" := value.labels,
      "name" := value.name,
      "resourceVersion" := value.resourceVersion
    )

  /**
   * Every field is optional, so an empty object decodes. resourceVersion is read back exactly as
   * the server sent it.
   */
  implicit val ObjectMetaDecoder: Decoder[ObjectMeta] =
    Decoder.forProduct4("annotations", "labels", "name", "resourceVersion")(ObjectMeta.apply)
}

/**
 * Each accessor appends one key to the prefix: with ["metadata"], name gives ["metadata", "name"].
 */
class ObjectMetaFields(_prefix: Chunk[String]) {
  def annotations: Field = field(_prefix :+ "annotations")
  def labels: Field = field(_prefix :+ "labels")
  def name: Field = field(_prefix :+ "name")
  def resourceVersion: Field = field(_prefix :+ "resourceVersion")
}
