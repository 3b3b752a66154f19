package com.cytario.prontoforms.inmemoryhelpers

import com.cytario.prontoforms.camera.InMemoryImageStore.INSTANCE as InMemoryImageStore

import java.io.File
import java.net.URI

open class InMemoryFile : File {

    private lateinit var pathname: String

    constructor(pathname: String) : super("") { //todo:find how to run super() without arguments (and with no side effects)
        this.pathname = pathname
    }

    private constructor(parent: String, child: String) : super(parent, child)

    private constructor(parent: File, child: String) : super(parent, child)

    private constructor(uri: URI) : super(uri)

    /**
     * Only the public constructor sets pathname; the private ones leave it uninitialized, so
     * calling this on them throws.
     */
    override fun getPath(): String = pathname

    override fun delete(): Boolean {
        return InMemoryImageStore.delete(getPath())
    }

    /**
     * Existence means the store holds bytes for this path.
     */
    override fun exists(): Boolean {
        return InMemoryImageStore.getBytes(pathname) != null
    }

    /**
     * Add overrides on other necessary functions of File class (should free no additional resources)
     */
    override fun createNewFile(): Boolean = true

    override fun deleteOnExit() { /*free no additional resources*/
    }

    override fun mkdir(): Boolean = true

    override fun mkdirs(): Boolean = true
}
