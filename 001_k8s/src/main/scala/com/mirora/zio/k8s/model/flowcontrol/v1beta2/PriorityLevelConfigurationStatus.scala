package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk

class PriorityLevelConfigurationStatusFields(_prefix: Chunk[String]) {
  /**
   * An empty prefix makes conditions a single-segment path, Chunk("conditions").
   */
  def conditions: Field = field(_prefix :+ "conditions")
}
