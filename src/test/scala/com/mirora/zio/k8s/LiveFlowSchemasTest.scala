/*
 * Runs the shared FlowSchemas jobs against a local API-server stub over HTTP, plus two checks of
 * its own. The stub layer starts one stub per run and stops it when that run's scope closes.
 * connection passes that single stub to the HTTP backend, the cluster address and tests that read
 * the stub directly. One check keeps a watch going past the stub's one-second watch limit, and the
 * other sends a RuntimeClass through the generic resource client and reads it back by URL.
 */
package com.mirora.zio.k8s

import com.mirora.zio.k8s.client.apiserver.flowcontrol.v1beta2.flowschemas
import com.mirora.zio.k8s.client.apiserver.flowcontrol.v1beta2.flowschemas.FlowSchemas
import com.mirora.zio.k8s.client.impl.ResourceClient
import com.mirora.zio.k8s.client.model.K8sCluster
import com.mirora.zio.k8s.model.node.v1alpha1.{ RuntimeClass, RuntimeClassSpec }
import com.mirora.zio.k8s.model.pkg.apis.meta.v1.{ DeleteOptions, ObjectMeta, Status }
import com.mirora.zio.k8s.stubs.ApiServerStub
import org.junit.Assert.assertEquals
import org.junit.Test
import sttp.capabilities.WebSockets
import sttp.capabilities.zio.ZioStreams
import sttp.client3.SttpBackend
import sttp.client3.httpclient.zio.HttpClientZioBackend
import sttp.model.Uri
import zio.{ durationInt, Task, ZIO, ZLayer }

import scala.io.Source

/** The jobs through FlowSchemas.live against the API-server stand-in, whose watches end after a second. */
class LiveFlowSchemasTest extends FlowSchemasJobs {
  /**
   * acquireRelease pairs starting the stub with stop(), so it is stopped when the scope closes,
   * even after a failure or timeout.
   */
  private val stub = ZLayer.scoped(ZIO.acquireRelease(ZIO.succeed(new ApiServerStub(0, java.time.Duration.ofSeconds(1))))(s => ZIO.succeed(s.stop())))

  /**
   * Built on one stub, so the backend, the K8sCluster and the ApiServerStub service all point at
   * the same server. The cluster URI is the stub's address.
   */
  private val connection =
    stub >>> (ZLayer.service[ApiServerStub] ++ HttpClientZioBackend.layer() ++
      ZLayer.fromFunction((s: ApiServerStub) => K8sCluster(Uri.unsafeParse(s.address))))

  /**
   * The inherited jobs run against FlowSchemas.live on top of this connection.
   */
  override def layer: ZLayer[Any, Throwable, FlowSchemas] = connection >>> FlowSchemas.live

  @Test def watchForeverGoesOnAfterTheServerEndsAWatch(): Unit = {
    val events = run(for {
      first    <- flowschemas.create(schema("first"))
      // Unlike the three-event watch in the shared jobs, this asks watchForever for four events,
      // more than one stub-limited watch lasts.
      watching <- flowschemas.watchForever(versionOf(first)).take(4).runCollect.fork
      _        <- flowschemas.create(schema("x"))
      // 1.5 seconds is longer than the stub's one-second watch, so the replace, delete and second
      // create can only arrive after the server has ended the first watch.
      _        <- ZIO.sleep(1500.millis)
      _        <- flowschemas.replace("x", schema("x", precedence = 7))
      _        <- flowschemas.delete("x", DeleteOptions())
      _        <- flowschemas.create(schema("y"))
      events   <- watching.join
    } yield events)
    // Added x falls before the pause and the other three after it, so all four arriving shows the
    // stream continued across the ended watch.
    assertEquals(List("Added", "Modified", "Deleted", "Added"), events.map(_.getClass.getSimpleName).toList)
    assertEquals(List("x", "x", "x", "y"), names(events.map(_.item)))
  }

  @Test def otherResourceAddressesItsOwnPath(): Unit = {
    val runtimeClass = RuntimeClass(ObjectMeta(name = "gvisor"), RuntimeClassSpec(runtimeHandler = "runsc"))
    // Calls Run with connection directly, not run, because it needs the backend, cluster and stub
    // rather than FlowSchemas. This job therefore has no 20-second limit.
    val (created, body) = Run((for {
      backend <- ZIO.service[SttpBackend[Task, ZioStreams with WebSockets]]
      cluster <- ZIO.service[K8sCluster]
      stub    <- ZIO.service[ApiServerStub]
      // Status is the client's status type here, and the resource type comes from RuntimeClass's
      // resource metadata.
      client   = new ResourceClient[RuntimeClass, Status](RuntimeClass.resourceMetadata.resourceType, cluster, backend)
      created <- client.create(runtimeClass, dryRun = false)
    } yield (created, Source.fromURL(s"${stub.address}/apis/node.k8s.io/v1alpha1/runtimeclasses/gvisor").mkString)).provideLayer(connection))
    assertEquals(runtimeClass.spec, created.spec)
    // The raw body from the stub must decode to exactly what create returned.
    assertEquals(Right(created), io.circe.parser.decode[RuntimeClass](body))
  }
}
