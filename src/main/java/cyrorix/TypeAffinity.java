package cyrorix;

/** The column affinity a sqlvar is stored with. */
public enum TypeAffinity {
	TYPE_AFFINITY_INTEGER
}
