package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk

class FlowSchemaStatusFields(_prefix: Chunk[String]) {
  /**
   * Returns a plain Field, so paths stop at conditions.
   */
  def conditions: Field = field(_prefix :+ "conditions")
}
