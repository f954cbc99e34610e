package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk

class FlowDistinguisherMethodFields(_prefix: Chunk[String]) {
  /**
   * Backticks are needed because type is a reserved Scala keyword.
   */
  def `type`: Field = field(_prefix :+ "type")
}
