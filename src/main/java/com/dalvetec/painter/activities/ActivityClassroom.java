/*
 * Fills the shared classroom screen with this app's help content and opens the help screen on
 * request. loadLessons appends entries in display order: one dialog lesson, eleven web-page
 * lessons, and eight BrowserLesson entries, which are seven video links followed by a community
 * page. loadSections adds two section headers whose first arguments match positions in that list.
 * launchHelpDialog sets the help type and then opens ActivityHelp.
 */
package com.dalvetec.painter.activities;

import android.content.Intent;

import com.dalvetec.infinitestudio.ui.SectionedGridRecyclerViewAdapter;
import com.dalvetec.painter.R;

import java.util.List;

public class ActivityClassroom extends com.dalvetec.infinitestudio.activities.ActivityClassroom {

    @Override
    protected void loadLessons(List<Lesson> lessons) {
        lessons.add(new DialogLesson("The Basics", "Displays when app is first opened. Shows how to use the toolbar.", R.drawable.help_eyedropper));

        lessons.add(new WebsiteLesson("Getting Started", "Learn how to navigate the interface.", R.drawable.help_interface, "https://www.paintapp.example/painter/help/v6_0/interface/interface.html"));
        lessons.add(new WebsiteLesson("Managing Projects", "Open, edit, group and reorder projects.", R.drawable.help_projects, "https://www.paintapp.example/painter/help/v6_0/projects/projects.html"));
        lessons.add(new WebsiteLesson("Changing Colors", "Learn how to change color and manage color palettes.", R.drawable.help_colors, "https://www.paintapp.example/painter/help/v6_0/color/color.html"));
        lessons.add(new WebsiteLesson("Using Layers", "Learn how to use layers and the layers bar.", R.drawable.help_layers, "https://www.paintapp.example/painter/help/v6_0/layers/layers.html"));
        lessons.add(new WebsiteLesson("Transform", "Move, rotate, scale or distort your artwork.", R.drawable.help_transform, "https://www.paintapp.example/painter/help/v6_0/transform/transform.html"));
        lessons.add(new WebsiteLesson("Fill Tools", "Learn how to use the gradient and pattern fill tools.", R.drawable.help_fill, "https://www.paintapp.example/painter/help/v6_0/fill/fill.html"));
        lessons.add(new WebsiteLesson("Symmetry", "Create elaborate and beautiful designs.", R.drawable.help_symmetry, "https://www.paintapp.example/painter/help/v6_0/symmetry/symmetry.html"));
        lessons.add(new WebsiteLesson("Selection and Clipping masks", "Apply changes to specific parts of your work.", R.drawable.help_selection, "https://www.paintapp.example/painter/help/v6_0/selection/selection.html"));
        lessons.add(new WebsiteLesson("Cloning", "Easily transform your photos into paintings.", R.drawable.help_clone, "https://www.paintapp.example/painter/help/v6_0/clone/clone.html"));
        lessons.add(new WebsiteLesson("Drop Shadows", "Create realistic drop shadows using selection masks.", R.drawable.help_dropshadow, "https://www.paintapp.example/painter/help/dropshadow/dropshadow.html"));
        lessons.add(new WebsiteLesson("Draw a Building", "Use perspective guides to create a building.", R.drawable.help_building, "https://www.paintapp.example/painter/help/building/building.html"));

        // The video lessons pass an empty description; only the title and image identify them.
        lessons.add(new BrowserLesson("Quick Tour", "", R.drawable.help_pk_interface, "https://www.youtube.com/watch?v=6hicbBcOkTE"));
        lessons.add(new BrowserLesson("Gestures", "", R.drawable.help_pk_gestures, "https://www.youtube.com/watch?v=aFXytCbIrhU"));
        lessons.add(new BrowserLesson("Customizability", "", R.drawable.help_pk_customizability, "https://www.youtube.com/watch?v=BQvOaH4biI8"));
        lessons.add(new BrowserLesson("Patterns", "", R.drawable.help_pk_patterns, "https://www.youtube.com/watch?v=sl2WbBaCiHw"));
        lessons.add(new BrowserLesson("Brushes - part 1", "", R.drawable.help_pk_brushes_1, "https://www.youtube.com/watch?v=r7nWMSVrJKI"));
        lessons.add(new BrowserLesson("Brushes - part 2", "", R.drawable.help_pk_brushes_2, "https://www.youtube.com/watch?v=0oHOyH85esI"));
        lessons.add(new BrowserLesson("Brush Editor", "", R.drawable.help_pk_brush_settings, "https://www.youtube.com/watch?v=1SpHYj3a7-w"));

        lessons.add(new BrowserLesson("PaintApp community", "A great place to share artwork, bugs, and feature requests.", R.drawable.help_infinitestudio, "https://www.paintapp.example/community.php"));
    }

    @Override
    protected void loadSections(List<SectionedGridRecyclerViewAdapter.Section> sections) {
        // Counting from zero, 12 is the position of the first video lesson and 19 is the community
        // lesson. Adding or removing an earlier lesson moves those positions, so these numbers
        // would need to change with it.
        sections.add(new SectionedGridRecyclerViewAdapter.Section(12, "Alex's Corner"));
        sections.add(new SectionedGridRecyclerViewAdapter.Section(19, "Communities"));
    }

    @Override
    protected void launchHelpDialog() {
        // The static type is assigned before startActivity, so it holds this value when
        // ActivityHelp is launched.
        ActivityHelp.type = 4;
        startActivity(new Intent(this, ActivityHelp.class));
    }
}
