package com.mirora.zio.k8s.client.model

import sttp.model.Uri

/**
 * The API server's base address.
 */
final case class K8sCluster(host: Uri)
