/*
 * Runs one pass over the FlowSchema operations against a live or stub API server, printing each
 * result. The cluster layer picks the server. `FlowSchemas.live` and the HTTP backend layer are
 * provided to a single for-comprehension, in which every step uses the objects returned by earlier
 * ones. The last steps remove every object carrying the example label, so a run leaves nothing
 * behind from `deleteAll` on, and a missing-name lookup ends the pass.
 */
package com.mirora.zio.k8s.examples

import com.mirora.zio.k8s.client.apiserver.flowcontrol.v1beta2.flowschemas
import com.mirora.zio.k8s.client.apiserver.flowcontrol.v1beta2.flowschemas.FlowSchemas
import com.mirora.zio.k8s.client.model.K8sCluster
import com.mirora.zio.k8s.client.model.LabelSelector.LabelEquals
import com.mirora.zio.k8s.model.flowcontrol.v1beta2._
import com.mirora.zio.k8s.model.pkg.apis.meta.v1.{ DeleteOptions, ObjectMeta }
import com.mirora.zio.k8s.stubs.ApiServerStub
import sttp.client3.httpclient.zio.HttpClientZioBackend
import sttp.model.Uri
import zio._

/**
 * Creates, lists, replaces, watches and deletes FlowSchemas through FlowSchemas.live, against the
 * API server at K8S_API_URL, or against the stand-in in stubs/ where that is unset.
 */
object FlowSchemasExample extends ZIOAppDefault {
  /**
   * With K8S_API_URL unset, a stub server is started inside the layer's scope, and `stop()` runs
   * when that scope closes. Its address becomes the cluster URI. A URL that does not parse makes
   * `Uri.unsafeParse` throw, which ends the program as a defect.
   */
  private val cluster: ZLayer[Any, Nothing, K8sCluster] = ZLayer.scoped(
    System.env("K8S_API_URL").orDie.someOrElseZIO(
      ZIO.acquireRelease(ZIO.succeed(new ApiServerStub(0, Duration.fromSeconds(5))))(s => ZIO.succeed(s.stop())).map(_.address)
    ).map(url => K8sCluster(Uri.unsafeParse(url)))
  )

  /**
   * Every schema gets the label example=true, so `mine` selects it. Every schema points at the
   * "global-default" priority level.
   */
  private def schema(name: String, precedence: Int): FlowSchema =
    FlowSchema(
      metadata = ObjectMeta(name = name, labels = Map("example" -> "true")),
      spec = FlowSchemaSpec(matchingPrecedence = precedence, priorityLevelConfiguration = PriorityLevelConfigurationReference("global-default"))
    )

  /**
   * A missing name or resourceVersion prints "?", and a missing precedence prints 0. The
   * conditions are joined with no separator.
   */
  private def show(s: FlowSchema): String =
    s"${s.metadata.flatMap(_.name).getOrElse("?")} (precedence ${s.spec.flatMap(_.matchingPrecedence).getOrElse(0)}, " +
      s"version ${s.metadata.flatMap(_.resourceVersion).getOrElse("?")}, status ${s.status.flatMap(_.conditions).getOrElse(Vector.empty).mkString})"

  /**
   * Renders through `asQuery` as the labelSelector text "example=true".
   */
  private val mine = Some(LabelEquals("example", "true"))

  override def run: ZIO[Any, Any, Unit] =
    (for {
      a        <- flowschemas.create(schema("example-a", 500))
      b        <- flowschemas.create(schema("example-b", 600))
      _        <- Console.printLine(s"created ${show(a)} and ${show(b)}")
      listed   <- flowschemas.getAll(labelSelector = mine).runCollect
      _        <- Console.printLine(s"listed ${listed.map(show).mkString(", ")}")
      // Replacing example-a with precedence 100 should show a new resourceVersion in the printed
      // line, where the server sets one.
      replaced <- flowschemas.replace("example-a", schema("example-a", 100))
      _        <- Console.printLine(s"replaced ${show(replaced)}")
      // Sends `replaced` with one condition, Dangling=False. The name used comes from `replaced`'s
      // metadata.
      status   <- flowschemas.replaceStatus(replaced, FlowSchemaStatus(Vector(FlowSchemaCondition(status = "False", `type` = "Dangling"))))
      _        <- Console.printLine(s"status set: ${show(status)}")
      // Forked before example-b is deleted and joined after it. `take(1)` ends the watch after the
      // first event, which starts from the version `replaceStatus` returned.
      watching <- flowschemas.watch(status.metadata.flatMap(_.resourceVersion).toOption).take(1).runCollect.fork
      deleted  <- flowschemas.delete("example-b", DeleteOptions())
      _        <- Console.printLine(s"deleted example-b: ${deleted.status.getOrElse("?")}")
      events   <- watching.join
      _        <- Console.printLine(s"watch saw ${events.map(e => s"${e.getClass.getSimpleName} ${show(e.item)}").mkString}")
      // Removes what is left under the example label. The following `getAll` counts the survivors,
      // which should be 0.
      rest     <- flowschemas.deleteAll(DeleteOptions(), labelSelector = mine)
      left     <- flowschemas.getAll(labelSelector = mine).runCollect
      _        <- Console.printLine(s"deleted the rest: ${rest.status.getOrElse("?")}, ${left.size} left")
      // `either` turns the failure into a Left value instead of ending the program. Against the
      // live client, a 404 becomes `NotFound` carrying the server's Status.
      missing  <- flowschemas.get("does-not-exist").either
      _        <- Console.printLine(s"asking for a missing name: $missing")
    } yield ()).provide(FlowSchemas.live, HttpClientZioBackend.layer(), cluster)
}
