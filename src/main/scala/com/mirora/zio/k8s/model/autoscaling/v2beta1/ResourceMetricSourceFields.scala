/*
 * Exposes field paths for a resource metric source, where each accessor appends its JSON key to
 * the given prefix.
 */
package com.mirora.zio.k8s.model.autoscaling.v2beta1

import com.mirora.zio.k8s.client.model._
import zio.Chunk

class ResourceMetricSourceFields(_prefix: Chunk[String]) {
  def name: Field                       = field(_prefix :+ "name")
  def targetAverageUtilization: Field   = field(_prefix :+ "targetAverageUtilization")
  def targetAverageValue: Field         = field(_prefix :+ "targetAverageValue")
}
