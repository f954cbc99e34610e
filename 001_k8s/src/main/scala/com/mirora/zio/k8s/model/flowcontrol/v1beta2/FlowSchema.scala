package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.model.pkg.apis.meta.v1.{ ObjectMeta, ObjectMetaFields }
import zio.Chunk

/**
 * Each accessor appends its key to the prefix; metadata, spec and status return nested fields
 * classes.
 */
class FlowSchemaFields(_prefix: Chunk[String]) {
  def metadata: ObjectMetaFields = ObjectMeta.nestedField(_prefix :+ "metadata")
  def spec: FlowSchemaSpecFields = FlowSchemaSpec.nestedField(_prefix :+ "spec")
  def status: FlowSchemaStatusFields = FlowSchemaStatus.nestedField(_prefix :+ "status")
}
