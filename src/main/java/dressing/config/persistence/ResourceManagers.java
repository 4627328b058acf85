/*
 * Loads the design and material library from library.json once, on the first getIntance call, and
 * saves it back on request. Jackson reads and writes fields directly while ignoring getters and
 * setters. It skips null values, tolerates unknown keys and maps each param interface to its Impl
 * class. A missing file gives an empty library, while an unreadable one makes the constructor
 * throw.
 */
package dressing.config.persistence;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

import dressing.config.WorkspaceConfiguration;
import param.DesignClasse;
import param.Finition;
import param.Fournisseur_fabricant;
import param.Material;
import param.MaterialType;
import param.MechanicDesign;
import param.MechanicDesignGroup;
import param.ModelRoot;
import param.Nature_panneaux;
import param.TypeDef;
import param.TypeDefElement;
import param.impl.DesignClasseImpl;
import param.impl.FinitionImpl;
import param.impl.Fournisseur_fabricantImpl;
import param.impl.MaterialImpl;
import param.impl.MaterialTypeImpl;
import param.impl.MechanicDesignGroupImpl;
import param.impl.MechanicDesignImpl;
import param.impl.ModelRootImpl;
import param.impl.Nature_panneauxImpl;
import param.impl.TypeDefElementImpl;
import param.impl.TypeDefImpl;

// the design and material library, kept as JSON in <workspace>/library/library.json
public class ResourceManagers {
	private static ResourceManagers instance;
	private final Path file = Paths.get(WorkspaceConfiguration.WORKSPACE, "library", "library.json");
	private final ObjectMapper mapper;
	private Library library;

	/**
	 * Creates the single instance lazily. If the constructor throws UncheckedIOException, instance
	 * stays null and the next call tries again.
	 */
	public static synchronized ResourceManagers getIntance() {
		if (instance == null)
			instance = new ResourceManagers();
		return instance;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private ResourceManagers() {
		SimpleModule types = new SimpleModule();
		// The raw cast is needed because EList is generic; every EList field is read as a
		// BasicEList.
		types.addAbstractTypeMapping((Class) EList.class, BasicEList.class);
		types.addAbstractTypeMapping(DesignClasse.class, DesignClasseImpl.class);
		types.addAbstractTypeMapping(MechanicDesignGroup.class, MechanicDesignGroupImpl.class);
		types.addAbstractTypeMapping(MechanicDesign.class, MechanicDesignImpl.class);
		types.addAbstractTypeMapping(TypeDef.class, TypeDefImpl.class);
		types.addAbstractTypeMapping(TypeDefElement.class, TypeDefElementImpl.class);
		types.addAbstractTypeMapping(MaterialType.class, MaterialTypeImpl.class);
		types.addAbstractTypeMapping(Material.class, MaterialImpl.class);
		types.addAbstractTypeMapping(Fournisseur_fabricant.class, Fournisseur_fabricantImpl.class);
		types.addAbstractTypeMapping(Finition.class, FinitionImpl.class);
		types.addAbstractTypeMapping(Nature_panneaux.class, Nature_panneauxImpl.class);
		// With field-only visibility, the JSON keys are the Java field names, private ones
		// included, e.g. a MaterialGroup is written with name, system and material.
		mapper = new ObjectMapper().registerModule(types)
				.setVisibility(PropertyAccessor.GETTER, Visibility.NONE)
				.setVisibility(PropertyAccessor.IS_GETTER, Visibility.NONE)
				.setVisibility(PropertyAccessor.SETTER, Visibility.NONE)
				.setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
				.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL)
				.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
				.enable(SerializationFeature.INDENT_OUTPUT);
		if (Files.exists(file)) {
			try {
				library = mapper.readValue(file.toFile(), Library.class);
			} catch (IOException e) {
				// A corrupt or unreadable file stops construction instead of being replaced by an
				// empty library.
				throw new UncheckedIOException("cannot read the library " + file, e);
			}
		} else {
			System.err.println("no library at " + file + ", starting with an empty one");
			library = new Library();
		}
		// Runs for both the loaded and the empty library, before any getter can hand out the model
		// root.
		library.modelroot.resolveReferences();
	}

	public ModelRoot getModelroot() {
		return library.modelroot;
	}

	public MaterialTypesGroup getMaterialTypesGroup() {
		return library.materialTypesGroup;
	}

	/** the group flagged "system", created when the library has none */
	public synchronized MaterialGroup getSystemMaterialGroup() {
		// Returns the first group flagged system; any later ones are ignored.
		for (MaterialGroup group : library.materialGroups) {
			if (group.system)
				return group;
		}
		MaterialGroup group = new MaterialGroup();
		group.name = "Système";
		group.system = true;
		// The new group exists only in memory until the next saveLibraryResource call.
		library.materialGroups.add(group);
		return group;
	}

	/** the materials of every group, the system group included */
	public List<Material> getMaterials() {
		// Builds a new list on each call, in group order; the Material objects in it are the
		// library's own.
		List<Material> materials = new ArrayList<>();
		for (MaterialGroup group : library.materialGroups)
			materials.addAll(group.material);
		return materials;
	}

	public Gestion getGestion() {
		return library.gestion;
	}

	/** writes the library back to its file (through a temporary file, so a failure leaves the old one) */
	public synchronized void saveLibraryResource() {
		try {
			Files.createDirectories(file.getParent());
			// The temporary file sits beside the target as library.json.tmp, so the move stays on
			// one file system, as ATOMIC_MOVE requires.
			Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
			mapper.writeValue(tmp.toFile(), library);
			// With ATOMIC_MOVE the replace either happens fully or not at all; if the file system
			// cannot do it, the move throws and the old file stays.
			Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			// Failures are rethrown unchecked, and the temporary file may be left behind.
			throw new UncheckedIOException("cannot write the library " + file, e);
		}
	}

	// the content of library.json
	static class Library {
		/**
		 * Jackson reads these fields by name; any key missing from the file keeps the default set
		 * here.
		 */
		ModelRootImpl modelroot = new ModelRootImpl();
		MaterialTypesGroup materialTypesGroup = new MaterialTypesGroup();
		List<MaterialGroup> materialGroups = new ArrayList<>();
		Gestion gestion = new Gestion();
	}

	public static class MaterialTypesGroup {
		private EList<MaterialType> materialTypes = new BasicEList<>();

		public EList<MaterialType> getMaterialTypes() {
			return materialTypes;
		}
	}

	public static class MaterialGroup {
		/**
		 * name and system have no accessors; only Jackson and getSystemMaterialGroup read or set
		 * them.
		 */
		private String name;
		private boolean system;
		private EList<Material> material = new BasicEList<>();

		public EList<Material> getMaterial() {
			return material;
		}
	}

	public static class Gestion {
		private FabricantsGroup fabricants = new FabricantsGroup();
		private FinitionsGroup finitions = new FinitionsGroup();
		private NaturesGroup naturePanneaux = new NaturesGroup();

		public FabricantsGroup getFabricants() {
			return fabricants;
		}

		public FinitionsGroup getFinitions() {
			return finitions;
		}

		public NaturesGroup getNaturePanneaux() {
			return naturePanneaux;
		}
	}

	public static class FabricantsGroup {
		private EList<Fournisseur_fabricant> fabricants = new BasicEList<>();

		public EList<Fournisseur_fabricant> getFabricants() {
			return fabricants;
		}
	}

	public static class FinitionsGroup {
		private EList<Finition> finitions = new BasicEList<>();

		public EList<Finition> getFinitions() {
			return finitions;
		}
	}

	public static class NaturesGroup {
		private EList<Nature_panneaux> natures = new BasicEList<>();

		public EList<Nature_panneaux> getNatures() {
			return natures;
		}
	}
}
