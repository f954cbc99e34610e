/*
 * Models a FlowSchema resource as optional metadata, spec and status, and supplies the implicit
 * instances the client looks up: circe codecs, metadata and status accessors, and the resource's
 * kind, API version and REST type. The encoder stamps constant kind and apiVersion strings that
 * the decoder never reads, so decoding accepts JSON with any kind or none. The companion object is
 * also the root of the field-path builder, so FlowSchema.status.conditions gives Chunk("status",
 * "conditions").
 */
package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model._
import com.mirora.zio.k8s.model.pkg.apis.meta.v1.{ ObjectMeta, ObjectMetaFields }
import io.circe.{ Decoder, Encoder, Json }
import io.circe.syntax._
import zio.Chunk
import zio.prelude.data.Optional

/**
 * FlowSchema defines the schema of a group of flows: which requests it matches and the priority
 * level that serves them.
 */
case class FlowSchema(
  metadata: Optional[ObjectMeta] = Optional.Absent,
  spec: Optional[FlowSchemaSpec] = Optional.Absent,
  status: Optional[FlowSchemaStatus] = Optional.Absent
)

object FlowSchema extends FlowSchemaFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): FlowSchemaFields = new FlowSchemaFields(prefix)

  /**
   * Always writes kind and apiVersion first, whatever the value holds, so encoded output carries
   * the resource identity even when metadata, spec and status are all Absent.
   */
  implicit val FlowSchemaEncoder: Encoder[FlowSchema] = (value: FlowSchema) =>
    Json.obj(
      "kind"       := "FlowSchema",
      "apiVersion" := "flowcontrol.apiserver.k8s.io/v1beta2",
      "metadata"   := value.metadata,
      "spec"       := value.spec,
      "status"     := value.status
    )

  implicit val FlowSchemaDecoder: Decoder[FlowSchema] =
    // Reads only the three listed keys. Any extra keys, including kind and apiVersion, are
    // ignored.
    Decoder.forProduct3("metadata", "spec", "status")(FlowSchema.apply)

  implicit val k8sObject: K8sObject[FlowSchema] = new K8sObject[FlowSchema] {
    override def metadata(obj: FlowSchema): Optional[ObjectMeta] = obj.metadata
    override def mapMetadata(f: ObjectMeta => ObjectMeta)(obj: FlowSchema): FlowSchema =
      // When metadata is Absent, f is never called and the result stays Absent, so this cannot
      // create metadata.
      obj.copy(metadata = obj.metadata.map(f))
  }

  implicit class Ops(protected val obj: FlowSchema) extends K8sObjectOps[FlowSchema] {
    /**
     * Ops methods work through the shared k8sObject instance above rather than a separate one.
     */
    override protected val impl: K8sObject[FlowSchema] = FlowSchema.k8sObject
  }

  implicit val k8sObjectStatus: K8sObjectStatus[FlowSchema, FlowSchemaStatus] =
    new K8sObjectStatus[FlowSchema, FlowSchemaStatus] {
      override def status(obj: FlowSchema): Optional[FlowSchemaStatus] = obj.status
      override def withStatus(status: FlowSchemaStatus)(obj: FlowSchema): FlowSchema =
        // Always sets status to Present, replacing whatever status the object held before.
        obj.copy(status = Optional.Present(status))
    }

  implicit val resourceMetadata: ResourceMetadata[FlowSchema] = new ResourceMetadata[FlowSchema] {
    override val kind: String       = "FlowSchema"
    override val apiVersion: String = "flowcontrol.apiserver.k8s.io/v1beta2"

    override val resourceType: K8sResourceType =
      // Plural resource name, group and version. The group and version match the apiVersion string
      // above split at its slash.
      K8sResourceType("flowschemas", "flowcontrol.apiserver.k8s.io", "v1beta2")
  }
}

/**
 * Each accessor appends its key to the prefix; metadata, spec and status return nested fields
 * classes.
 */
class FlowSchemaFields(_prefix: Chunk[String]) {
  def metadata: ObjectMetaFields = ObjectMeta.nestedField(_prefix :+ "metadata")
  def spec: FlowSchemaSpecFields = FlowSchemaSpec.nestedField(_prefix :+ "spec")
  def status: FlowSchemaStatusFields = FlowSchemaStatus.nestedField(_prefix :+ "status")
}
