package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk

class PriorityLevelConfigurationReferenceFields(_prefix: Chunk[String]) {
  /**
   * With prefix Chunk("ref"), name yields Chunk("ref", "name").
   */
  def name: Field = field(_prefix :+ "name")
}
