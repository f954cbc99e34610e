/*
 * Builds field paths for a priority level configuration: metadata, spec and status each append
 * their key to the prefix and pass it to that type's nestedField, so paths keep nesting.
 */
package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.model.pkg.apis.meta.v1.{ ObjectMeta, ObjectMetaFields }
import zio.Chunk

class PriorityLevelConfigurationFields(_prefix: Chunk[String]) {
  def metadata: ObjectMetaFields = ObjectMeta.nestedField(_prefix :+ "metadata")
  def spec: PriorityLevelConfigurationSpecFields =
    PriorityLevelConfigurationSpec.nestedField(_prefix :+ "spec")
  def status: PriorityLevelConfigurationStatusFields =
    PriorityLevelConfigurationStatus.nestedField(_prefix :+ "status")
}
