package com.mirora.zio.k8s.client.model

/**
 * Which version of the list to read.
 */
sealed trait ListResourceVersion

object ListResourceVersion {
  case object MostRecent                           extends ListResourceVersion
  final case class NotOlderThan(version: String)  extends ListResourceVersion
  final case class Exact(version: String)         extends ListResourceVersion
}
