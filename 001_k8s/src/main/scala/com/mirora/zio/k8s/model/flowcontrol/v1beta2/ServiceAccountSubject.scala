package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk

class ServiceAccountSubjectFields(_prefix: Chunk[String]) {
  /**
   * name and namespace share the prefix and differ only in the last segment.
   */
  def name: Field = field(_prefix :+ "name")
  def namespace: Field = field(_prefix :+ "namespace")
}
