/*
 * Holds the FlowSchemas jobs shared by every layer: create, get and replace, paged and filtered
 * listing, watching, deleting, status replacement, and the not-found and conflict failures. A
 * concrete class supplies layer, and each test sends its steps through run, which provides that
 * layer, applies a time limit and runs the effect. Because the layer is provided per run call,
 * each test keeps all its steps inside one run so they act on the same backing store. The schema
 * and names helpers build inputs and reduce results to compared name lists.
 */
package com.mirora.zio.k8s

import com.mirora.zio.k8s.client.apiserver.flowcontrol.v1beta2.flowschemas
import com.mirora.zio.k8s.client.apiserver.flowcontrol.v1beta2.flowschemas.FlowSchemas
import com.mirora.zio.k8s.client.model.LabelSelector.LabelEquals
import com.mirora.zio.k8s.client.model.PropagationPolicy
import com.mirora.zio.k8s.client.{ HttpFailure, NotFound }
import com.mirora.zio.k8s.model.flowcontrol.v1beta2._
import com.mirora.zio.k8s.model.pkg.apis.meta.v1.{ DeleteOptions, ObjectMeta }
import org.junit.Assert.{ assertEquals, assertTrue }
import org.junit.Test
import zio.{ durationInt, ZIO, ZLayer }

/** The FlowSchemas jobs, run by each layer's test class through the package's functions. */
abstract class FlowSchemasJobs {
  /**
   * Built again for every run call, so nothing carries over between separate run calls.
   */
  def layer: ZLayer[Any, Throwable, FlowSchemas]

  /**
   * Each job gets a 20-second limit and fails with "timed out" when it passes, so a stuck watch
   * ends the test instead of hanging it. The layer is then supplied and the effect is executed
   * through Run.
   */
  def run[A](job: ZIO[FlowSchemas, Any, A]): A = Run(job.timeoutFail("timed out")(20.seconds).provideLayer(layer))

  /** The version to watch from: that of an object made first (Absent in the test layer, which keeps none). */
  def versionOf(schema: FlowSchema): Option[String] = schema.metadata.flatMap(_.resourceVersion).toOption

  /**
   * Makes a schema labelled team=<team> with the given matching precedence under the priority
   * level "global". The plain values are lifted into the Optional fields.
   */
  def schema(name: String, team: String = "a", precedence: Int = 100): FlowSchema =
    FlowSchema(
      metadata = ObjectMeta(name = name, labels = Map("team" -> team)),
      spec = FlowSchemaSpec(matchingPrecedence = precedence, priorityLevelConfiguration = PriorityLevelConfigurationReference("global"))
    )

  /**
   * Gives the names in iteration order, skipping schemas that have no metadata or no name rather
   * than failing.
   */
  def names(schemas: Iterable[FlowSchema]): List[String] = schemas.flatMap(_.metadata.flatMap(_.name).toOption).toList

  @Test def createGetReplace(): Unit = {
    val replaced = run(for {
      _        <- flowschemas.create(schema("a"))
      _        <- flowschemas.create(schema("b"))
      stored   <- flowschemas.get("a")
      // Keeps the stored metadata from the get and changes only the spec, to one with precedence
      // 5.
      _        <- flowschemas.replace("a", stored.copy(spec = schema("a", precedence = 5).spec))
      replaced <- flowschemas.get("a")
    } yield replaced)
    // getOrElse(0) makes an Absent spec or precedence fail the equality check instead of throwing.
    assertEquals(5, replaced.spec.flatMap(_.matchingPrecedence).getOrElse(0))
  }

  @Test def getAllInChunksAndBySelectors(): Unit = {
    val (all, byName, byLabel) = run(for {
      // Creates s1 to s5. Even i gets team b, so s2 and s4 are team b and the others team a.
      _       <- ZIO.foreachDiscard(1 to 5)(i => flowschemas.create(schema(s"s$i", team = if (i % 2 == 0) "b" else "a")))
      // With chunkSize 2 the five schemas need three chunks (2, 2, 1), and the stream must join
      // them in name order.
      all     <- flowschemas.getAll(chunkSize = 2).runCollect
      // The field selector renders as metadata.name=s3 and must match only that schema.
      byName  <- flowschemas.getAll(fieldSelector = Some(FlowSchema.metadata.name === "s3")).runCollect
      // chunkSize 1 with the team=b label yields one item per chunk and expects exactly s2 and s4.
      byLabel <- flowschemas.getAll(chunkSize = 1, labelSelector = Some(LabelEquals("team", "b"))).runCollect
    } yield (all, byName, byLabel))
    assertEquals(List("s1", "s2", "s3", "s4", "s5"), names(all))
    assertEquals(List("s3"), names(byName))
    assertEquals(List("s2", "s4"), names(byLabel))
  }

  @Test def watchSeesChanges(): Unit = {
    val events = run(for {
      first    <- flowschemas.create(schema("first", team = "b"))
      // Watches from first's version, filtered to team a, and stops after three events. It is
      // forked so the changes below happen while it listens. first is team b, so it cannot count
      // as an event.
      watching <- flowschemas.watch(versionOf(first), labelSelector = Some(LabelEquals("team", "a"))).take(3).runCollect.fork
      // Gives the forked watch time to connect before the changes are made.
      _        <- ZIO.sleep(300.millis)
      // This schema is team b, so the label filter must keep it out of the three events.
      _        <- flowschemas.create(schema("other", team = "b"))
      _        <- flowschemas.create(schema("x"))
      _        <- flowschemas.replace("x", schema("x", precedence = 7))
      _        <- flowschemas.delete("x", DeleteOptions())
      events   <- watching.join
    } yield events)
    // Event kinds are checked by class name: the create, replace and delete of x, in that order.
    assertEquals(List("Added", "Modified", "Deleted"), events.map(_.getClass.getSimpleName).toList)
    assertEquals(List("x", "x", "x"), names(events.map(_.item)))
  }

  @Test def deleteOneAndDeleteAllBySelector(): Unit = {
    val remaining = run(for {
      _ <- ZIO.foreachDiscard(List("a" -> "x", "b" -> "y", "c" -> "y", "d" -> "z")) { case (n, t) => flowschemas.create(schema(n, t)) }
      // Deletes a with a five-second grace period and foreground propagation, covering those
      // options on a single delete.
      _ <- flowschemas.delete("a", DeleteOptions(), gracePeriod = Some(5.seconds), propagationPolicy = Some(PropagationPolicy.Foreground))
      // Removes b and c, the two team=y schemas, which leaves only d.
      _ <- flowschemas.deleteAll(DeleteOptions(), labelSelector = Some(LabelEquals("team", "y")))
      remaining <- flowschemas.getAll().runCollect
    } yield remaining)
    assertEquals(List("d"), names(remaining))
  }

  @Test def replaceAndGetStatus(): Unit = {
    // status and type are lifted into Optional fields, and the rest stay Absent.
    val condition = FlowSchemaCondition(status = "True", `type` = "Dangling")
    val (replaced, read) = run(for {
      created  <- flowschemas.create(schema("a"))
      replaced <- flowschemas.replaceStatus(created, FlowSchemaStatus(Vector(condition)))
      read     <- flowschemas.getStatus("a")
    } yield (replaced, read))
    assertEquals(Vector(condition), replaced.status.flatMap(_.conditions).getOrElse(Vector.empty))
    assertEquals(replaced.status, read.status)
    // Replacing the status must leave the spec exactly as it was created.
    assertEquals(schema("a").spec, read.spec)
  }

  @Test def missingIsNotFoundAndDuplicateIsConflict(): Unit = {
    val (missing, duplicate) = run(for {
      // either keeps the failure as a value, so the job continues past the missing get and the
      // duplicate create.
      missing   <- flowschemas.get("missing").either
      _         <- flowschemas.create(schema("a"))
      duplicate <- flowschemas.create(schema("a")).either
    } yield (missing, duplicate))
    assertTrue(missing.left.exists(_.isInstanceOf[NotFound]))
    // The duplicate create must fail with HTTP 409. Any other failure, or a success, fails the
    // check.
    assertTrue(duplicate.left.exists { case HttpFailure(409, _) => true; case _ => false })
  }
}
