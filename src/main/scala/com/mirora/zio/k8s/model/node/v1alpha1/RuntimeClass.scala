package com.mirora.zio.k8s.model.node.v1alpha1

import com.mirora.zio.k8s.client.model.{
  optionalDecoder,
  optionalEncoder,
  K8sObject,
  K8sObjectOps,
  K8sResourceType,
  ResourceMetadata
}
import com.mirora.zio.k8s.model.pkg.apis.meta.v1.{ ObjectMeta, ObjectMetaFields }
import io.circe.syntax._
import io.circe._
import com.mirora.zio.k8s.client.K8sFailure
import com.mirora.zio.k8s.client.UndefinedField
import zio.prelude.data.Optional
import zio.{ Chunk, IO, ZIO }

/**
 * RuntimeClass defines a class of container runtime supported in the cluster.
 * The RuntimeClass is used to determine which container runtime is used to run
 * all containers in a pod. RuntimeClasses are manually defined by a
 * user or cluster provisioner, and referenced in the PodSpec. The Kubelet
 * is responsible for resolving the RuntimeClassName reference before running the
 * pod.  For more details, see
 * https://git.k8s.io/enhancements/keps/sig-node/585-runtime-class
 *
 * @param metadata Standard object's metadata. More info: https://git.k8s.io/community/contributors/devel/sig-architecture/api-conventions.md#metadata
 * @param spec 
Specification of the RuntimeClass
   More info: https://git.k8s.io/enhancements/keps/sig-node/585-runtime-class#runtimeclass
 */
case class RuntimeClass(
  metadata: Optional[ObjectMeta] = Optional.Absent,
  spec: RuntimeClassSpec
) {
  /**
   * Fails with UndefinedField("metadata") when metadata is Absent, unlike getSpec, which cannot
   * fail because spec is required.
   */
  def getMetadata: IO[K8sFailure, ObjectMeta] =
    ZIO.fromEither(metadata.toRight(UndefinedField("metadata")))
  def getSpec: IO[K8sFailure, RuntimeClassSpec] =
    ZIO.succeed(spec)
}

/**
 * The companion uses an empty prefix, so RuntimeClass.spec yields the path Chunk("spec").
 */
object RuntimeClass extends RuntimeClassFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): RuntimeClassFields = new RuntimeClassFields(prefix)

  /**
   * Always writes the constant kind and apiVersion, whatever the input was; the decoder below
   * never reads these two keys, so they are not checked on decode.
   */
  implicit val RuntimeClassEncoder: Encoder[RuntimeClass] = (a: RuntimeClass) =>
    Json.obj(
      "kind"       := "RuntimeClass",
      "apiVersion" := "node.k8s.io/v1alpha1",
      "metadata"   := a.metadata,
      "spec"       := a.spec
    )

  implicit val RuntimeClassDecoder: Decoder[RuntimeClass] =
    Decoder.forProduct2[RuntimeClass, Optional[ObjectMeta], RuntimeClassSpec]("metadata", "spec")(
      (metadata, spec) => RuntimeClass(metadata, spec)
    )

  implicit val k8sObject: K8sObject[RuntimeClass] = new K8sObject[RuntimeClass] {
    override def metadata(obj: RuntimeClass): Optional[ObjectMeta]                   = obj.metadata
    // f runs only when metadata is present; an Absent metadata stays Absent.
    override def mapMetadata(f: ObjectMeta => ObjectMeta)(obj: RuntimeClass): RuntimeClass =
      obj.copy(metadata = obj.metadata.map(f))
  }

  implicit class Ops(protected override val obj: RuntimeClass)
      extends K8sObjectOps[RuntimeClass] { override protected val impl = RuntimeClass.k8sObject }

  implicit val resourceMetadata: ResourceMetadata[RuntimeClass] =
    new ResourceMetadata[RuntimeClass] {
      override val kind: String = "RuntimeClass"

      override val apiVersion: String = "node.k8s.io/v1alpha1"

      // Group and version must match the apiVersion above, split at the slash.
      override val resourceType: K8sResourceType = K8sResourceType("runtimeclasses", "node.k8s.io", "v1alpha1")
    }

}

class RuntimeClassFields(_prefix: Chunk[String]) {
  /**
   * Each field appends one segment, so a prefix Chunk("a") gives Chunk("a", "metadata").
   */
  def metadata: ObjectMetaFields       = ObjectMeta.nestedField(_prefix :+ "metadata")
  def spec: RuntimeClassSpecFields = RuntimeClassSpec.nestedField(_prefix :+ "spec")
}
