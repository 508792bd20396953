/*
 * Maven hands decorate each project's repository session, and it returns a copy with three parts
 * replaced. A dependency manager looks up managed versions under the jar form of aar dependencies.
 * A transformer chain rewrites aar nodes to jar and then resolves conflicts. A workspace reader
 * answers jar requests. The reader first defers to the session's own reader and the local
 * repository. Only when a library's POM declares aar packaging does it resolve the AAR through the
 * injected system and hand out the merged jar that classesOf builds and caches beside it.
 */
package de.dalvorio.build.aar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.maven.project.MavenProject;
import org.apache.maven.project.RepositorySessionDecorator;
import org.eclipse.aether.RepositoryException;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.RepositorySystemSession;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.collection.DependencyCollectionContext;
import org.eclipse.aether.collection.DependencyGraphTransformationContext;
import org.eclipse.aether.collection.DependencyGraphTransformer;
import org.eclipse.aether.collection.DependencyManagement;
import org.eclipse.aether.collection.DependencyManager;
import org.eclipse.aether.graph.Dependency;
import org.eclipse.aether.graph.DependencyNode;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.repository.WorkspaceReader;
import org.eclipse.aether.repository.WorkspaceRepository;
import org.eclipse.aether.resolution.ArtifactRequest;
import org.eclipse.aether.util.graph.transformer.ChainedDependencyGraphTransformer;
import org.eclipse.aether.util.graph.transformer.ConflictResolver;
import org.eclipse.aether.util.graph.transformer.JavaDependencyContextRefiner;
import org.eclipse.aether.util.graph.transformer.JavaScopeDeriver;
import org.eclipse.aether.util.graph.transformer.JavaScopeSelector;
import org.eclipse.aether.util.graph.transformer.SimpleOptionalitySelector;

/**
 * Lets plain Maven build against Android AARs: every {@code aar} dependency becomes a {@code jar} one before conflict
 * resolution, {@code dependencyManagement} applies to both, conflicts resolve to the highest version (as Gradle does),
 * and a {@code jar} asked for a library packaged as AAR is answered with the AAR's {@code classes.jar} merged with its
 * {@code libs/*.jar}. The AAR is unpacked beside itself ({@code X.aar.unpacked/}), where the resource step finds its
 * {@code res/}, {@code R.txt} and manifest.
 */
public class AarSessionDecorator implements RepositorySessionDecorator {

	/** Set by the container (see {@code META-INF/plexus/components.xml}). */
	private RepositorySystem system;

	@Override
	public RepositorySystemSession decorate(MavenProject project, RepositorySystemSession session) {
		// When the user property is exactly the string false, null is returned in place of a
		// decorated session.
		if ("false".equals(session.getUserProperties().get("aar.extension.enabled"))) {
			return null;
		}
		// Working on a copy leaves the incoming session and its settings unchanged.
		DefaultRepositorySystemSession s = new DefaultRepositorySystemSession(session);
		s.setDependencyManager(new AarDependencyManager(session.getDependencyManager()));
		// AarToJar must run before ConflictResolver: conflict groups are keyed by extension too,
		// so an aar and a jar of the same g:a would otherwise both survive.
		s.setDependencyGraphTransformer(new ChainedDependencyGraphTransformer(new AarToJar(),
				new ConflictResolver(new HighestVersionSelector(), new JavaScopeSelector(),
						new SimpleOptionalitySelector(), new JavaScopeDeriver()),
				new JavaDependencyContextRefiner()));
		// The original session is passed, so the reader wraps the workspace reader that was in
		// place before decoration.
		s.setWorkspaceReader(new AarWorkspaceReader(session, project.getRemoteProjectRepositories()));
		return s;
	}

	static boolean isAar(Artifact a) {
		return a != null && "aar".equals(a.getExtension());
	}

	/**
	 * Either the properties are replaced on an existing jar, or a jar artifact with the same
	 * coordinates and no file is built, e.g. g:a:aar:1.0 becomes g:a:jar:1.0.
	 */
	static Artifact toJar(Artifact a) {
		Map<String, String> props = new HashMap<>(a.getProperties());
		props.put("type", "jar");
		props.put("language", "java");
		props.put("constitutesBuildPath", "true");
		props.put("includesDependencies", "false");
		return "jar".equals(a.getExtension()) ? a.setProperties(props)
				: new org.eclipse.aether.artifact.DefaultArtifact(a.getGroupId(), a.getArtifactId(), a.getClassifier(),
						"jar", a.getVersion(), props, (File) null);
	}

	/** Applies the managed versions of {@code g:a} (declared as jar) to aar edges too. */
	static final class AarDependencyManager implements DependencyManager {
		private final DependencyManager delegate;

		AarDependencyManager(DependencyManager delegate) {
			this.delegate = delegate;
		}

		@Override
		public DependencyManagement manageDependency(Dependency dependency) {
			if (delegate == null) {
				return null;
			}
			// dependencyManagement entries for a library are declared as jar, so the lookup is
			// done with the jar form of an aar edge.
			Dependency d = isAar(dependency.getArtifact()) ? dependency.setArtifact(toJar(dependency.getArtifact()))
					: dependency;
			return delegate.manageDependency(d);
		}

		@Override
		public DependencyManager deriveChildManager(DependencyCollectionContext context) {
			DependencyManager child = delegate == null ? null : delegate.deriveChildManager(context);
			// When the delegate returns itself, this wrapper is reused; otherwise the new child is
			// wrapped so aar edges stay handled deeper in the graph.
			return child == delegate ? this : new AarDependencyManager(child);
		}

		@Override
		public boolean equals(Object o) {
			// Equality and hash follow the delegate alone, so two wrappers around equal delegates
			// compare equal.
			return o instanceof AarDependencyManager && java.util.Objects.equals(delegate, ((AarDependencyManager) o).delegate);
		}

		@Override
		public int hashCode() {
			return java.util.Objects.hashCode(delegate) + 17;
		}
	}

	/** Rewrites each aar node to jar, so that one library is one conflict group. */
	static final class AarToJar implements DependencyGraphTransformer {
		@Override
		public DependencyNode transformGraph(DependencyNode node, DependencyGraphTransformationContext context) {
			// The identity set stops revisiting shared nodes and ends recursion on cycles.
			visit(node, Collections.newSetFromMap(new java.util.IdentityHashMap<>()));
			return node;
		}

		private void visit(DependencyNode node, Set<DependencyNode> seen) {
			if (!seen.add(node)) {
				return;
			}
			if (isAar(node.getArtifact())) {
				node.setArtifact(toJar(node.getArtifact()));
			}
			for (DependencyNode child : node.getChildren()) {
				visit(child, seen);
			}
		}
	}

	/** Highest version wins, whatever the ranges say. */
	static final class HighestVersionSelector extends ConflictResolver.VersionSelector {
		@Override
		public void selectVersion(ConflictResolver.ConflictContext context) {
			ConflictResolver.ConflictItem winner = null;
			for (ConflictResolver.ConflictItem item : context.getItems()) {
				// The first item starts as winner. A later one wins if its version is higher, or
				// equal and nearer the root. Items with a null version never replace or get
				// replaced. Example: 1.2 at depth 3, 1.5 at depth 2 and 1.5 at depth 1 give 1.5 at
				// depth 1.
				if (winner == null || item.getNode().getVersion() != null && winner.getNode().getVersion() != null
						&& (item.getNode().getVersion().compareTo(winner.getNode().getVersion()) > 0
								|| item.getNode().getVersion().compareTo(winner.getNode().getVersion()) == 0
										&& item.getDepth() < winner.getDepth())) {
					winner = item;
				}
			}
			context.setWinner(winner);
		}
	}

	/** Answers a jar request for an AAR-packaged library with the AAR's merged classes. */
	final class AarWorkspaceReader implements WorkspaceReader {
		private final RepositorySystemSession base;
		private final WorkspaceReader delegate;
		private final List<RemoteRepository> repositories;
		private final WorkspaceRepository repository = new WorkspaceRepository("aar");

		AarWorkspaceReader(RepositorySystemSession base, List<RemoteRepository> repositories) {
			this.base = base;
			this.delegate = base.getWorkspaceReader();
			this.repositories = repositories;
		}

		@Override
		public WorkspaceRepository getRepository() {
			return repository;
		}

		@Override
		public File findArtifact(Artifact artifact) {
			File f = delegate == null ? null : delegate.findArtifact(artifact);
			// Only unclassified jar requests the delegate could not answer go on to the AAR
			// lookup.
			if (f != null || !"jar".equals(artifact.getExtension()) || !artifact.getClassifier().isEmpty()) {
				return f;
			}
			File local = new File(base.getLocalRepository().getBasedir(),
					base.getLocalRepositoryManager().getPathForLocalArtifact(artifact));
			// A jar already in the local repository is left to normal resolution.
			if (local.isFile()) {
				return null;
			}
			File pom = new File(base.getLocalRepository().getBasedir(), base.getLocalRepositoryManager()
					.getPathForLocalArtifact(new org.eclipse.aether.artifact.DefaultArtifact(artifact.getGroupId(),
							artifact.getArtifactId(), "", "pom", artifact.getVersion())));
			try {
				// The POM is only checked if it is already in the local repository; a missing POM
				// or other packaging means no answer here.
				if (!pom.isFile() || !new String(Files.readAllBytes(pom.toPath()), StandardCharsets.UTF_8)
						.contains("<packaging>aar</packaging>")) {
					return null;
				}
				Artifact aar = new org.eclipse.aether.artifact.DefaultArtifact(artifact.getGroupId(),
						artifact.getArtifactId(), "", "aar", artifact.getVersion());
				// The AAR is fetched from the project's remote repositories using the session
				// given at construction.
				File aarFile = system.resolveArtifact(base, new ArtifactRequest(aar, repositories, null)).getArtifact()
						.getFile();
				return classesOf(aarFile);
			} catch (IOException | RepositoryException e) {
				// Read or resolution failures stop the build with the artifact named in the
				// message, rather than silently falling back.
				throw new IllegalStateException("AAR of " + artifact + ": " + e.getMessage(), e);
			}
		}

		@Override
		public List<String> findVersions(Artifact artifact) {
			return delegate == null ? Collections.emptyList() : delegate.findVersions(artifact);
		}
	}

	/** Unpacks {@code X.aar} to {@code X.aar.unpacked/} once and returns its merged {@code classes-all.jar}. */
	static synchronized File classesOf(File aarFile) throws IOException {
		// Example: foo-1.0.aar gives foo-1.0.aar.unpacked/classes-all.jar.
		File dir = new File(aarFile.getPath() + ".unpacked");
		File merged = new File(dir, "classes-all.jar");
		// A merged jar at least as new as the AAR is reused without unpacking again.
		if (merged.isFile() && merged.lastModified() >= aarFile.lastModified()) {
			return merged;
		}
		try (ZipFile zip = new ZipFile(aarFile)) {
			for (ZipEntry e : Collections.list(zip.entries())) {
				File out = new File(dir, e.getName());
				// Entries whose path resolves outside the unpack directory are skipped.
				if (!out.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath())) {
					continue;
				}
				if (e.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(e)) {
					Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		File tmp = new File(dir, "classes-all.jar.tmp");
		Set<String> names = new HashSet<>();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp))) {
			// classes.jar is copied first, so its entries win over any same-named entry in a libs
			// jar.
			copyJar(new File(dir, "classes.jar"), out, names);
			// listFiles returns null when the AAR has no libs directory.
			File[] libs = new File(dir, "libs").listFiles((d, n) -> n.endsWith(".jar"));
			if (libs != null) {
				for (File lib : libs) {
					copyJar(lib, out, names);
				}
			}
		}
		// Writing to a temporary file and moving it means a partly written merge never takes the
		// final name.
		Files.move(tmp.toPath(), merged.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return merged;
	}

	private static void copyJar(File jar, ZipOutputStream out, Set<String> names) throws IOException {
		// An absent jar, such as an AAR without classes.jar, adds nothing.
		if (!jar.isFile()) {
			return;
		}
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar.toPath()))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				// Directory entries are dropped, and for duplicate names only the first seen is
				// kept.
				if (e.isDirectory() || !names.add(e.getName())) {
					continue;
				}
				// Only the entry name carries over; other entry metadata is not copied.
				out.putNextEntry(new ZipEntry(e.getName()));
				in.transferTo(out);
				out.closeEntry();
			}
		}
	}
}
